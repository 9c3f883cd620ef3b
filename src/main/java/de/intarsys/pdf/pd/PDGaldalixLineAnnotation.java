package de.intarsys.pdf.pd;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.cos.COSArray;
import de.intarsys.pdf.cos.COSBasedObject;
import de.intarsys.pdf.cos.COSFixed;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSNumber;
import de.intarsys.pdf.cos.COSObject;

/**
 * This class represents a line annotation in a PDF document. An annotation may
 * have some associated actions and attributes but has no content of its own.
 */
public class PDGaldalixLineAnnotation extends PDLineAnnotation {

	static public class MetaClass extends PDMarkupAnnotation.MetaClass {

		protected MetaClass(Class instanceClass) {
			super(instanceClass);
		}

		@Override
		protected COSBasedObject doCreateCOSBasedObject(COSObject bean) {
			return new PDGaldalixLineAnnotation(bean);
		}

	}

	/**
	 * getDeclaringClass yields PDGaldalixLineAnnotation, so this meta class builds instances of
	 * this class.
	 */
	static public final MetaClass META = new MetaClass(MetaClass.class.getDeclaringClass());

	private final static COSName DK_LE = COSName.constant("LE"); //$NON-NLS-1$

	/**
	 * Construct a new instance of {@link PDGaldalixLineAnnotation}
	 * 
	 * @param bean
	 */
	public PDGaldalixLineAnnotation(COSObject bean) {
		super(bean);
	}

	/**
	 * Construct a new {@link PDGaldalixLineAnnotation}. This constructor is
	 * commonly not used, instances are created by the PDF viewer.
	 * 
	 * @param delegate
	 *            the delegate to be used.
	 */
	public PDGaldalixLineAnnotation(PDAnnotation delegate) {
		// Wraps the delegate's own dictionary, so changes made here are visible through the
		// delegate too.
		super(delegate.cosGetDict());
	}

	public float[] getLineCoordinates() {
		// Returns null when the annotation has no L entry.
		return getFieldFixedArray(DK_L, null);
	}

	public void setLineCoordinates(float[] lineCoordinates) {
		setFieldFixedArray(DK_L, lineCoordinates);
	}

	@Override
	public CDSRectangle getRectangle() {
		COSArray lineCoords = (COSArray) cosGetField(DK_L).asArray();
		// Without an L entry the rectangle comes from the base annotation.
		if (lineCoords == null)
			return super.getRectangle();
		// swap the two y coordinates of the line
		COSNumber y1 = (COSNumber) lineCoords.get(1);
		COSNumber y2 = (COSNumber) lineCoords.get(3);
		lineCoords.set(1, COSFixed.create(y2.floatValue()));
		lineCoords.set(3, COSFixed.create(y1.floatValue()));

		return CDSRectangle.createFromCOS(lineCoords);
	}

	public void setStartType(String inName) {
		COSArray lineEnds = cosGetField(DK_LE).asArray();
		if (lineEnds == null || lineEnds.isNull()) {
			lineEnds = COSArray.create(2);
			cosSetField(DK_LE, lineEnds);
		}
		lineEnds.add(0, COSName.constant(inName));
	}

	public String getStartType() {
		String startType = null;
		COSArray lineEnds = cosGetField(DK_LE).asArray();
		if (lineEnds != null && !lineEnds.isNull()) {
			// Returns null when no LE entry is present.
			startType = lineEnds.get(0).asName().stringValue();
		}
		return startType;
	}

	public void setEndType(String inName) {
		COSArray lineEnds = cosGetField(COSName.constant("LE")).asArray(); //$NON-NLS-1$
		if (lineEnds == null || lineEnds.isNull()) {
			lineEnds = COSArray.create(2);
			cosSetField(DK_LE, lineEnds);
		}
		lineEnds.add(1, COSName.constant(inName));
	}

	public String getEndType() {
		String endType = null;
		COSArray lineEnds = cosGetField(DK_LE).asArray();
		if (lineEnds != null && !lineEnds.isNull()) {
			// Returns null when no LE entry is present.
			endType = lineEnds.get(1).asName().stringValue();
		}
		return endType;
	}
}
