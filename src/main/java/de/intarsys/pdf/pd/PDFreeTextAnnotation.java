package de.intarsys.pdf.pd;

import de.intarsys.pdf.cos.COSBasedObject;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSObject;

/**
 * This class represents a free text annotation in a PDF document. An annotation
 * may have some associated actions and attributes but has no content of its
 * own.
 */
public class PDFreeTextAnnotation extends PDMarkupAnnotation {

	static public class MetaClass extends PDMarkupAnnotation.MetaClass {

		protected MetaClass(Class instanceClass) {
			super(instanceClass);
		}

		@Override
		protected COSBasedObject doCreateCOSBasedObject(COSObject bean) {
			return new PDFreeTextAnnotation(bean);
		}

	}

	/**
	 * getDeclaringClass yields PDFreeTextAnnotation, so this meta class builds free text
	 * annotations.
	 */
	static public final MetaClass META = new MetaClass(MetaClass.class.getDeclaringClass());

	final static public COSName CN_Subtype_FreeText = COSName.constant("FreeText");

	/**
	 * Construct a new instance of {@link PDFreeTextAnnotation}
	 * 
	 * @param bean
	 */
	public PDFreeTextAnnotation(COSObject bean) {
		super(bean);
	}

	/**
	 * Construct a new {@link PDFreeTextAnnotation}. This constructor is
	 * commonly not used, instances are created by the PDF viewer.
	 * 
	 * @param delegate
	 *            the delegate to be used.
	 */
	public PDFreeTextAnnotation(PDAnnotation delegate) {
		// Shares the delegate's dictionary rather than copying it.
		super(delegate.cosGetDict());
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		// The subtype a dictionary is expected to carry for this class.
		return CN_Subtype_FreeText;
	}

	@Override
	public String getSubtypeLabel() {
		return "FreeText";
	}
}
