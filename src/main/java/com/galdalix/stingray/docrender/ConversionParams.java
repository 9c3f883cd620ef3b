/*
 * Defines a mutable profile of document-conversion settings together with the small constant types
 * its fields take their values from. Each nested type extends BaseEnum, has a fixed set of
 * instances, and looks up a name through fromString against its own universe array. A profile is
 * filled by either constructor and changed through setters. copy builds a new, non-read-only
 * profile, while assignFrom overwrites this instance from another one. Margins are always stored
 * in points and are converted from or to the current measurement unit by toPoints and fromPoints
 * whenever they are set or read in that unit.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.common.serial.ArraySnapshot;
import com.galdalix.common.serial.IProfile;
import com.galdalix.common.serial.Snapshot;
import com.galdalix.common.util.BaseEnum;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.options.AdvancedImageOptions;
import com.galdalix.stingray.options.FontSubstitutions;
import com.galdalix.stingray.options.PageSelection;

import java.awt.geom.Rectangle2D;

/**
 * Implements IProfile, so the read-only flag, sort order, snapshot, copy and assignFrom members
 * below are the profile contract; everything else is plain settings state.
 */
public class ConversionParams
	implements IProfile
{
	/**
	 * Starts at Integer.MAX_VALUE and changes only through setSortOrder. Neither copy nor
	 * assignFrom carries it across, so a copy gets the default and an assignFrom target keeps its
	 * own value.
	 */
	private int sortOrder = 2147483647;
	/**
	 * Only reported through isReadOnly; the setters in this class change fields whatever its
	 * value. The full constructor and assignFrom set it from their input, while copy always passes
	 * false.
	 */
	private boolean readOnly = false;
	
	private static final float POINTS_PER_INCH = 72F;
	
	private static final float POINTS_PER_PICA = 12F;
	
	private static final float CENTIMETERS_PER_INCH = 2.54F;

	/**
	 * Groups output types and orders the groups by uniqueSortIndex instead of by name.
	 */
	public static class OutputCategory extends BaseEnum
		implements Comparable
	{
		/**
		 * Upper-cases s before searching the universe, unlike most lookups here, which pass the
		 * string unchanged. A null s throws NullPointerException from toUpperCase before any
		 * search.
		 */
		public static OutputCategory fromString(String s)
		{
			return (OutputCategory)find(s.toUpperCase(), OUTPUT_CATEGORY_UNIVERSE);
		}

		private int uniqueSortIndex;

		@Override
		public final int compareTo(Object other)
		{
			// Orders by plain index difference, e.g. Image (3) against Web (4) gives 3 - 4 = -1,
			// so Image sorts first. With indices 1 through 5 the subtraction cannot overflow.
			// Passing a non-OutputCategory throws ClassCastException.
			return uniqueSortIndex - ((OutputCategory)other).uniqueSortIndex;
		}

		OutputCategory(String name, String description, int uniqueSortIndex)
		{
			super(name, description);
			this.uniqueSortIndex = uniqueSortIndex;
		}
	}
	
	public static final OutputCategory CATEGORY_MICROSOFT_OFFICE = new OutputCategory("MSOffice", "MS Office", 1);
	public static final OutputCategory CATEGORY_OPEN_OFFICE = new OutputCategory("OpenOffice", "Open Office", 2);
	public static final OutputCategory CATEGORY_IMAGE = new OutputCategory("Image", "Image", 3);
	public static final OutputCategory CATEGORY_WEB = new OutputCategory("Web", "Web", 4);
	public static final OutputCategory CATEGORY_DATA = new OutputCategory("Data", "Data", 5);
	/**
	 * Search space for OutputCategory.fromString, listed in the same order as the sort indices 1
	 * to 5.
	 */
	public static final OutputCategory OUTPUT_CATEGORY_UNIVERSE[] = {
		CATEGORY_MICROSOFT_OFFICE, CATEGORY_OPEN_OFFICE, CATEGORY_IMAGE, CATEGORY_WEB, CATEGORY_DATA
	};

	/**
	 * Binds a name to a display description, a file extension, a category and a flag for whether
	 * the type is pro-only.
	 */
	public static class OutputType extends BaseEnum
	{
		/**
		 * The second argument becomes the BaseEnum description and the third is the extension,
		 * e.g. DOC gets description ".doc" and extension "doc". className is the lower-cased name,
		 * so "TIF_COLOR" gives "tif_color".
		 */
		OutputType(String name, String description, String fileExtension, 
				OutputCategory category, boolean proOnly)
		{
			super(name, description);
			className = name.toLowerCase();
			this.fileExtension = fileExtension;
			this.category = category;
			this.proOnly = proOnly;
		}

		/**
		 * Same upper-casing as OutputCategory.fromString, and the same NullPointerException on a
		 * null s.
		 */
		public static OutputType fromString(String s)
		{
			return (OutputType)find(s.toUpperCase(), OUTPUT_TYPE_UNIVERSE);
		}

		private String fileExtension;
		private OutputCategory category;
		private String className;
		private boolean proOnly;

		/**
		 * Returns the third constructor argument, which has no leading dot, unlike the
		 * description.
		 */
		public final String getDefaultExtension()
		{
			return fileExtension;
		}

		public final OutputCategory getCategory()
		{
			return category;
		}

		public String getClassName()
		{
			return className;
		}

		public boolean isProOnly() {
			return proOnly;
		}
	}
	
	/**
	 * DOC, OASIS and TXT are the only types built with proOnly false; every other type is
	 * pro-only. Extensions are not unique: XHTML also uses "html" and the three TIF variants all
	 * use "tif", so an extension alone does not identify a type.
	 */
	public static final OutputType DOC = new OutputType("DOC", ".doc", "doc", CATEGORY_MICROSOFT_OFFICE, false);
	public static final OutputType OASIS = new OutputType("OASIS", ".odt", "odt", CATEGORY_OPEN_OFFICE, false);
	public static final OutputType TXT = new OutputType("TXT", ".txt", "txt", CATEGORY_DATA, false);
	public static final OutputType XLS = new OutputType("XLS", ".xls", "xls", CATEGORY_MICROSOFT_OFFICE, true);
	public static final OutputType CSV = new OutputType("CSV", ".csv", "csv", CATEGORY_DATA, true);
	public static final OutputType RTF = new OutputType("RTF", ".rtf", "rtf", CATEGORY_MICROSOFT_OFFICE, true);
	public static final OutputType HTML = new OutputType("HTML", ".html", "html", CATEGORY_WEB, true);
	public static final OutputType XHTML = new OutputType("XHTML", ".xhtml", "html", CATEGORY_WEB, true);
	public static final OutputType SVG = new OutputType("SVG", ".svg", "svg", CATEGORY_WEB, true);
	public static final OutputType XML = new OutputType("XML", ".xml", "xml", CATEGORY_DATA, true);
	
	/**
	 * The description lists four image extensions, while getDefaultExtension returns "img".
	 */
	public static final OutputType IMG = new OutputType("IMG", ".png .jpg .bmp .tif", "img", CATEGORY_IMAGE, true);
	public static final OutputType oPNG = new OutputType("PNG", ".png", "png", CATEGORY_IMAGE, true);
	public static final OutputType oJPG = new OutputType("JPG", ".jpg", "jpg", CATEGORY_IMAGE, true);
	public static final OutputType oBMP = new OutputType("BMP", ".bmp", "bmp", CATEGORY_IMAGE, true);
	public static final OutputType oTIF_MONO = new OutputType("TIF_MONO", ".tif (mono)", "tif", CATEGORY_IMAGE, true);
	public static final OutputType oTIF_DITHERED = new OutputType("TIF_DITHERED", ".tif (dithered)", "tif", CATEGORY_IMAGE, true);
	public static final OutputType oTIF_COLOR = new OutputType("TIF_COLOR", ".tif (color)", "tif", CATEGORY_IMAGE, true);
	/**
	 * fromString can only return types listed in this array, and the array order is the order
	 * callers see when iterating it.
	 */
	public static final OutputType OUTPUT_TYPE_UNIVERSE[] = {
		DOC, XLS, OASIS, HTML, XHTML, SVG, oPNG, oJPG, oBMP,
		oTIF_DITHERED, oTIF_MONO, oTIF_COLOR, XML, CSV, TXT
	};

	// Spreadsheet outputs always detect tables
	public final TableMode getTableMode() {
		// Compares by identity, so only the XLS and CSV constants force detection. The stored
		// tableMode is left untouched, so switching to another output type brings the user's
		// choice back. createSnapshot reads through this method, not the field.
		if ((outputType == XLS) || (outputType == CSV)) {
			return DETECT_TABLES;
		} else {
			return tableMode;
		}
	}

	/**
	 * One type serves both image placement and vector placement, held in two separate fields.
	 */
	public static class LocationType extends BaseEnum
	{
		public static LocationType fromString(String s)
		{
			// Passes s unchanged, so a match depends on the exact form of the stored names such as
			// "PagePosition".
			return (LocationType)find(s, LOCATION_TYPE_UNIVERSE);
		}

		LocationType(String name, String description)
		{
			super(name, description);
		}
	}

	/**
	 * Both imageLocationType and vectorLocationType default to POSITIONED_ON_EACH_PAGE in the
	 * constructors.
	 */
	public static final LocationType OMIT = new LocationType("Omit", "Omit These Items");
	public static final LocationType POSITIONED_ON_EACH_PAGE = new LocationType("PagePosition", "Position these items properly on each page");
	public static final LocationType CONSOLIDATE = new LocationType("Consolidate", "Consolidate into one big background image");
	public static final LocationType UNPOSITIONED_ON_EACH_PAGE = new LocationType("UnpositionedOnPage", "Dump all these items on each page without positioning them");
	static final LocationType LOCATION_TYPE_UNIVERSE[] = {
		OMIT, POSITIONED_ON_EACH_PAGE, CONSOLIDATE, UNPOSITIONED_ON_EACH_PAGE
	};

	/**
	 * Names are three-letter language codes such as "eng"; the description is the display text.
	 */
	public static class OCRLanguageType extends BaseEnum
	{
		public static OCRLanguageType fromString(String s)
		{
			return (OCRLanguageType)find(s, LANGUAGE_TYPE_UNIVERSE);
		}

		OCRLanguageType(String name, String description)
		{
			super(name, description);
		}
	}

	/**
	 * ENGLISH is the default OCR language in both constructors.
	 */
	public static final OCRLanguageType ENGLISH = new OCRLanguageType("eng", "English");
	public static final OCRLanguageType SPANISH = new OCRLanguageType("spa", "espa\u00D2ol");
	public static final OCRLanguageType FRENCH = new OCRLanguageType("fra", "fran\u00C1ais");
	public static final OCRLanguageType GERMAN = new OCRLanguageType("deu", "Deutsch");
	public static final OCRLanguageType ITALIAN = new OCRLanguageType("ita", "italiano");
	public static final OCRLanguageType DUTCH = new OCRLanguageType("nld", "Nederlands");
	public static final OCRLanguageType PORTUGUESE = new OCRLanguageType("por", "portugu\u00CDs");
	static final OCRLanguageType LANGUAGE_TYPE_UNIVERSE[] = {
		ENGLISH, SPANISH, FRENCH, GERMAN, ITALIAN, DUTCH, PORTUGUESE
	};

	/**
	 * Selects whether OCR runs and whether the page image is kept; ASK_OCR is the constructor
	 * default.
	 */
	public static class OCRMode extends BaseEnum
	{
		public static OCRMode fromString(String s)
		{
			return (OCRMode)find(s, OCR_MODE_UNIVERSE);
		}

		OCRMode(String name, String description)
		{
			super(name, description);
		}
	}

	public static final OCRMode ASK_OCR = new OCRMode("ocr_ask", "Ask me if I want to OCR");
	public static final OCRMode NO_OCR = new OCRMode("ocr_none", "No OCR");
	public static final OCRMode OCR_KEEP_IMAGE = new OCRMode("ocr_keepimage", "OCR, Keep Image");
	public static final OCRMode OCR_DISCARD_IMAGE = new OCRMode("ocr_dumpimage", "OCR, Discard Image");
	static final OCRMode OCR_MODE_UNIVERSE[] = {
		ASK_OCR, NO_OCR, OCR_KEEP_IMAGE, OCR_DISCARD_IMAGE
	};

	/**
	 * Chooses between scaling images before output and leaving the scaling to the output document.
	 */
	public static class ImageMode extends BaseEnum
	{
		public static ImageMode fromString(String s)
		{
			return (ImageMode)find(s, IMAGE_MODE_UNIVERSE);
		}

		ImageMode(String name, String description)
		{
			super(name, description);
		}
	}

	/**
	 * DOC_SCALED_IMAGES, not this one, is the constructor default.
	 */
	public static final ImageMode PRESCALED_IMAGES = new ImageMode("Prescale", "Prescaled Images - No RTF scaling");
	public static final ImageMode DOC_SCALED_IMAGES = new ImageMode("DocScale", "Full-Sized Images - scaled within RTF");
	static final ImageMode IMAGE_MODE_UNIVERSE[] = {
		PRESCALED_IMAGES, DOC_SCALED_IMAGES
	};

	/**
	 * Controls text truncation and clipping independently; the constructor default is
	 * NO_TRUNCATE_YES_CLIP.
	 */
	public static class TextClippingMode extends BaseEnum
	{
		public static TextClippingMode fromString(String s)
		{
			return (TextClippingMode)find(s, TEXT_CLIPPING_UNIVERSE);
		}

		TextClippingMode(String name, String description)
		{
			super(name, description);
		}
	}

	public static final TextClippingMode TRUNCATE_AND_CLIP = new TextClippingMode("TruncateAndClip", "Truncate text and honor clipping request");
	public static final TextClippingMode NO_TRUNCATE_NO_CLIP = new TextClippingMode("NoTruncateNoClip", "Do not truncate text and ignore clipping request");
	public static final TextClippingMode NO_TRUNCATE_YES_CLIP = new TextClippingMode("NoTruncateYesClip", "Do not truncate text yet honor clipping request");
	static final TextClippingMode TEXT_CLIPPING_UNIVERSE[] = {
		TRUNCATE_AND_CLIP, NO_TRUNCATE_NO_CLIP, NO_TRUNCATE_YES_CLIP
	};

	/**
	 * Selects how text is laid out in the output; INLINE is the constructor default.
	 */
	public static class TextMode extends BaseEnum
	{
		public static TextMode fromString(String s)
		{
			return (TextMode)find(s, TEXT_MODE_UNIVERSE);
		}

		TextMode(String name, String description)
		{
			super(name, description);
		}
	}

	public static final TextMode INLINE = new TextMode("Inline", "Inline text in document (if possible)");
	/**
	 * The lookup name differs from the constant name: fromString needs "PageLayout" for
	 * PARAGRAPHS, and likewise "PerCharacter" for CHARACTERS and "LineByLine" for LINES.
	 */
	public static final TextMode PARAGRAPHS = new TextMode("PageLayout", "Textbox paragraphs or inline if one block");
	public static final TextMode CHARACTERS = new TextMode("PerCharacter", "Exact character placement in individual textboxes");
	public static final TextMode LINES = new TextMode("LineByLine", "Lines using textboxes");
	public static final TextMode UNFORMATTED = new TextMode("Unformatted", "Unformatted text dump");
	/**
	 * Order here differs from the declaration order, with PARAGRAPHS first, so iterating the
	 * universe starts with it.
	 */
	static final TextMode TEXT_MODE_UNIVERSE[] = {
		PARAGRAPHS, CHARACTERS, LINES, INLINE, UNFORMATTED
	};

	/**
	 * Uses the same string as both name and description, so the display text is the lookup key.
	 */
	public static class MeasurementUnit extends BaseEnum
	{
		public static MeasurementUnit fromString(String s)
		{
			return (MeasurementUnit)find(s, MEASUREMENT_UNIT_UNIVERSE);
		}

		MeasurementUnit(String name)
		{
			super(name, name);
		}
	}

	/**
	 * These four instances are the only units toPoints and fromPoints recognise, compared by
	 * identity.
	 */
	public static final MeasurementUnit POINTS = new MeasurementUnit("Points");
	public static final MeasurementUnit CENTIMETERS = new MeasurementUnit("Centimeters");
	public static final MeasurementUnit INCHES = new MeasurementUnit("Inches");
	public static final MeasurementUnit PICAS = new MeasurementUnit("Picas");
	static final MeasurementUnit MEASUREMENT_UNIT_UNIVERSE[] = {
		POINTS, CENTIMETERS, INCHES, PICAS
	};

	/**
	 * UNSCALED is the constructor default.
	 */
	public static class CharScalingMode extends BaseEnum
	{
		public static CharScalingMode fromString(String s)
		{
			return (CharScalingMode)find(s, CHAR_SCALING_UNIVERSE);
		}

		CharScalingMode(String name, String description)
		{
			super(name, description);
		}
	}

	public static final CharScalingMode UNSCALED = new CharScalingMode("Unscaled", "Do not scale character widths");
	public static final CharScalingMode SCALED = new CharScalingMode("Scaled", "Scale characters by PDF widths");
	static final CharScalingMode CHAR_SCALING_UNIVERSE[] = {
		UNSCALED, SCALED
	};

	/**
	 * OCR_SUBSETTED_FONTS is the constructor default.
	 */
	public static class SubsettedFontOCRMode extends BaseEnum
	{
		public static SubsettedFontOCRMode fromString(String s)
		{
			return (SubsettedFontOCRMode)find(s, SUBSETTED_FONT_OCR_UNIVERSE);
		}

		SubsettedFontOCRMode(String name, String description)
		{
			super(name, description);
		}
	}

	public static final SubsettedFontOCRMode DONT_OCR_SUBSETTED_FONTS = new SubsettedFontOCRMode("DontOCRSubsettedFonts", "Do not OCR subsetted fonts");
	public static final SubsettedFontOCRMode OCR_SUBSETTED_FONTS = new SubsettedFontOCRMode("OCRSubsettedFonts", "OCR subsetted fonts");
	static final SubsettedFontOCRMode SUBSETTED_FONT_OCR_UNIVERSE[] = {
		DONT_OCR_SUBSETTED_FONTS, OCR_SUBSETTED_FONTS
	};

	/**
	 * VECTORS_AS_WORD_DRAWING_OBJECTS is the constructor default.
	 */
	public static class VectorMode extends BaseEnum
	{
		public static VectorMode fromString(String s)
		{
			return (VectorMode)find(s, VECTOR_MODE_UNIVERSE);
		}

		VectorMode(String name, String description)
		{
			super(name, description);
		}
	}

	public static final VectorMode VECTORS_AS_POSITIONED_IMAGES = new VectorMode("VectorsAsImages", "Convert all vectors to positioned images");
	public static final VectorMode VECTORS_AS_WORD_DRAWING_OBJECTS = new VectorMode("VectorsAsWordShapes", "Convert all vectors to word drawing objects");
	public static final VectorMode VECTORS_AS_METAFILE = new VectorMode("VectorsAsWMF", "Convert all vectors to a Windows Metafile");
	static final VectorMode VECTOR_MODE_UNIVERSE[] = {
		VECTORS_AS_POSITIONED_IMAGES, VECTORS_AS_WORD_DRAWING_OBJECTS, VECTORS_AS_METAFILE
	};

	/**
	 * HYPERLINKS is the constructor default.
	 */
	public static class LinkMode extends BaseEnum
	{
		public static LinkMode fromString(String s)
		{
			return (LinkMode)find(s, LINK_MODE_UNIVERSE);
		}

		LinkMode(String name, String description)
		{
			super(name, description);
		}
	}

	public static final LinkMode NO_LINKS = new LinkMode("NoLinks", "Don't detect links");
	public static final LinkMode HYPERLINKS = new LinkMode("Hyperlinks", "Convert hotspots to hyperlinks");
	static final LinkMode LINK_MODE_UNIVERSE[] = {
		NO_LINKS, HYPERLINKS
	};
 
	/**
	 * DETECT_UNDERLINES is the constructor default.
	 */
	public static class UnderlineMode extends BaseEnum
	{
		public static UnderlineMode fromString(String s)
		{
			return (UnderlineMode)find(s, UNDERLINE_MODE_UNIVERSE);
		}

		UnderlineMode(String name, String description)
		{
			super(name, description);
		}
	}

	public static final UnderlineMode NO_DETECT_UNDERLINES = new UnderlineMode("NoUnderlines", "Don't detect underlines");
	public static final UnderlineMode DETECT_UNDERLINES = new UnderlineMode("DetectUnderlines", "Detect Underlines");
	static final UnderlineMode UNDERLINE_MODE_UNIVERSE[] = {
		NO_DETECT_UNDERLINES, DETECT_UNDERLINES
	};

	/**
	 * NO_DETECT_TABLES is the stored default, but getTableMode overrides it for XLS and CSV.
	 */
	public static class TableMode extends BaseEnum
	{
		public static TableMode fromString(String s)
		{
			return (TableMode)find(s, TABLE_MODE_UNIVERSE);
		}

		TableMode(String name, String description)
		{
			super(name, description);
		}
	}

	public static final TableMode NO_DETECT_TABLES = new TableMode("NoTables", "Don't detect tables");
	public static final TableMode DETECT_TABLES = new TableMode("DetectTables", "Detect Tables");
	static final TableMode TABLE_MODE_UNIVERSE[] = {
		NO_DETECT_TABLES, DETECT_TABLES
	};

	/**
	 * SUPPRESS_ANNOTATIONS is the constructor default.
	 */
	public static class AnnotationMode extends BaseEnum
	{
		public static AnnotationMode fromString(String s)
		{
			return (AnnotationMode)find(s, ANNOTATION_MODE_UNIVERSE);
		}

		AnnotationMode(String name, String description)
		{
			super(name, description);
		}
	}

	public static final AnnotationMode SUPPRESS_ANNOTATIONS = new AnnotationMode("Suppress", "Suppress Annotations");
	public static final AnnotationMode RENDER_ANNOTATIONS = new AnnotationMode("Render", "Render Annotations");
	static final AnnotationMode ANNOTATION_MODE_UNIVERSE[] = {
		SUPPRESS_ANNOTATIONS, RENDER_ANNOTATIONS
	};

	/**
	 * FormMode reuses the names "Suppress" and "Consolidate" from other types; each fromString
	 * searches only its own universe, so the lookups do not collide.
	 */
	public static class FormMode extends BaseEnum
	{
		public static FormMode fromString(String s)
		{
			return (FormMode)find(s, FORM_MODE_UNIVERSE);
		}

		FormMode(String name, String description)
		{
			super(name, description);
		}
	}

	public static final FormMode SUPPRESS_FORM_ELEMENTS = new FormMode("Suppress", "Suppress form elements");
	public static final FormMode CONSOLIDATE_FORM_ELEMENTS = new FormMode("Consolidate", "Rasterizes form elements into the page background image");
	public static final FormMode RASTERIZE_FORM_ELEMENTS = new FormMode("Rasterize", "Rasterizes form elements as individually positioned bitmaps");
	/**
	 * RTF_FORM_ELEMENTS is the constructor default.
	 */
	public static final FormMode RTF_FORM_ELEMENTS = new FormMode("RTFElements", "Convert PDF form elements to native RTF form elements");
	static final FormMode FORM_MODE_UNIVERSE[] = {
		SUPPRESS_FORM_ELEMENTS, CONSOLIDATE_FORM_ELEMENTS, RASTERIZE_FORM_ELEMENTS, RTF_FORM_ELEMENTS
	};
	/**
	 * The value -1 is also the default for vectorThreshhold and blackWhiteThreshhold in both
	 * constructors.
	 */
	public static final int NO_THRESHHOLD = -1;
	private OutputType outputType;
	private OCRLanguageType ocrOCRLanguageType;
	private OCRMode ocrMode;
	private PageSelection pageSelection;
	private TextMode textMode;
	private MeasurementUnit measurementUnit;

	private FontSubstitutions fontSubstitutions;
	private int imageSize;
	private ImageMode imageMode;

	private AdvancedImageOptions advancedImageOptions;

	private int dpi;
	private LocationType imageLocationType;
	private VectorMode vectorMode;
	private LocationType vectorLocationType;
	private CharScalingMode charScalingMode;
	private SubsettedFontOCRMode subsettedFontOCRMode;
	private TextClippingMode textClippingMode;
	private LinkMode linkMode;
	private UnderlineMode underlineMode;
	private FormMode formMode;
	private AnnotationMode annotationMode;
	private TableMode tableMode;
	private int vectorThreshhold;
	private int chunkSpacingThreshhold;

	private CreatorInfo creatorInfo;
	/**
	 * Held in points no matter which measurementUnit is selected; the unit applies only when the
	 * margin is set or read through the unit-based accessors.
	 */
	private float topMargin;
	private float bottomMargin;
	private boolean useTableBounds;
	/**
	 * May be null, which is the default. getTableBounds hands out a clone, while setTableBounds
	 * stores the caller's rectangle itself.
	 */
	private Rectangle2D.Float tableBounds;
	private float xParaThreshhold;
	private float yParaThreshhold;
	private int blackWhiteThreshhold;
	private int ocrAccuracy;
	private boolean forceOCR;
	
	private boolean detectTextRotation;

	/**
	 * Converts a length to points: 3 picas gives 36, 0.5 inches gives 36, and 2.54 centimetres
	 * gives 72. A null or unrecognised unit falls through every branch and returns 0 instead of
	 * failing.
	 */
	public static float toPoints(float value, MeasurementUnit unit)
	{
		float result = 0.0F;
		if(unit == POINTS)
			result = value;
		else
		if(unit == PICAS)
			result = value * 12F;
		else
		if(unit == INCHES)
			result = value * 72F;
		else
		if(unit == CENTIMETERS)
			result = (value * 72F) / 2.54F;
		return result;
	}

	/**
	 * Inverse of toPoints: 36 points is 3 picas or 0.5 inches, and 72 points is 2.54 centimetres.
	 * Unlike toPoints, an unrecognised unit throws IllegalArgumentException, and a null unit fails
	 * with NullPointerException while the message is built.
	 */
	public static float fromPoints(float points, MeasurementUnit unit)
	{
		if(unit == POINTS)
			return points;
		if(unit == PICAS)
			return points / 12F;
		if(unit == INCHES)
			return points / 72F;
		if(unit == CENTIMETERS)
			return (points / 72F) * 2.54F;
		else
			throw new IllegalArgumentException(unit.toString());
	}

	/**
	 * Builds a profile from a value for every setting. Margins are given in measurementUnit and
	 * stored in points; sortOrder keeps its field default.
	 */
	public ConversionParams(OutputType outputType, OCRLanguageType ocrOCRLanguageType, OCRMode ocrMode, PageSelection pageSelection, TextMode textMode, 
			int imageSize, ImageMode imageMode, AdvancedImageOptions advancedImageOptions, int dpi, LocationType imageLocationType, VectorMode vectorMode, 
			LocationType vectorLocationType, int vectorThreshhold, TextClippingMode textClippingMode, int chunkSpacingThreshhold, CharScalingMode charScalingMode, 
			SubsettedFontOCRMode subsettedFontOCRMode, LinkMode linkMode, UnderlineMode underlineMode, TableMode tableMode,
			AnnotationMode annotationMode, FormMode formMode, FontSubstitutions fontSubstitutions, CreatorInfo creatorInfo, 
			MeasurementUnit measurementUnit, float topMargin, float bottomMargin, boolean useTableBounds, Rectangle2D.Float tableBounds, float xParaThreshhold, float yParaThreshhold, 
			int blackWhiteThreshhold, 
			int ocrAccuracy 
			, boolean forceOCR 
			, boolean readOnly
			, boolean detectTextRotation)
	{
		// Fills every field with the same defaults as the no-argument constructor; each one is
		// then overwritten by the matching parameter below.
		this.outputType = DOC;
		this.ocrOCRLanguageType = ENGLISH;
		this.ocrMode = ASK_OCR;
		this.pageSelection = new PageSelection();
		this.textMode = INLINE;
		this.fontSubstitutions = new FontSubstitutions();
		this.imageSize = 300;
		this.imageMode = DOC_SCALED_IMAGES;
		this.advancedImageOptions = new AdvancedImageOptions();
		this.dpi = 0;
		this.imageLocationType = POSITIONED_ON_EACH_PAGE;
		this.vectorMode = VECTORS_AS_WORD_DRAWING_OBJECTS;
		this.vectorLocationType = POSITIONED_ON_EACH_PAGE;
		this.charScalingMode = UNSCALED;
		this.subsettedFontOCRMode = OCR_SUBSETTED_FONTS;
		this.textClippingMode = NO_TRUNCATE_YES_CLIP;
		this.linkMode = HYPERLINKS;
		this.underlineMode = DETECT_UNDERLINES;
		this.formMode = RTF_FORM_ELEMENTS;
		this.annotationMode = SUPPRESS_ANNOTATIONS;
		this.tableMode = NO_DETECT_TABLES;
		this.vectorThreshhold = -1;
		this.chunkSpacingThreshhold = 10;
		this.creatorInfo = new CreatorInfo();
		this.measurementUnit = INCHES;
		this.topMargin = 0.0F;
		this.bottomMargin = 0.0F;
		this.useTableBounds = false;
		this.tableBounds = null;
		this.xParaThreshhold = 6F;
		this.yParaThreshhold = 6F;
		this.blackWhiteThreshhold = -1;
		this.ocrAccuracy = 128;
		this.forceOCR = false;
		
		this.detectTextRotation = true;
		
		this.outputType = outputType;
		this.ocrOCRLanguageType = ocrOCRLanguageType;
		this.ocrMode = ocrMode;
		this.pageSelection = pageSelection;
		this.textMode = textMode;
		this.imageSize = imageSize;
		this.imageMode = imageMode;
		this.advancedImageOptions = advancedImageOptions;
		this.dpi = dpi;
		this.imageLocationType = imageLocationType;
		this.vectorMode = vectorMode;
		this.vectorLocationType = vectorLocationType;
		this.vectorThreshhold = vectorThreshhold;
		this.textClippingMode = textClippingMode;
		this.charScalingMode = charScalingMode;
		this.subsettedFontOCRMode = subsettedFontOCRMode;
		this.chunkSpacingThreshhold = chunkSpacingThreshhold;
		this.linkMode = linkMode;
		this.underlineMode = underlineMode;
		this.tableMode = tableMode;
		this.annotationMode = annotationMode;
		this.formMode = formMode;
		this.fontSubstitutions = fontSubstitutions;
		this.creatorInfo = creatorInfo;
		this.xParaThreshhold = xParaThreshhold;
		this.yParaThreshhold = yParaThreshhold;
		this.blackWhiteThreshhold = blackWhiteThreshhold;
		this.ocrAccuracy = ocrAccuracy;
		this.forceOCR = forceOCR;
		this.measurementUnit = measurementUnit;
		// Converts with the unit passed to this constructor, e.g. topMargin 1 in INCHES is stored
		// as 72. A null unit makes toPoints return 0, so both margins become 0.
		this.topMargin = toPoints(topMargin, measurementUnit);
		this.bottomMargin = toPoints(bottomMargin, measurementUnit);
		this.useTableBounds = useTableBounds;
		this.tableBounds = tableBounds;
		this.readOnly = readOnly;
		this.detectTextRotation = detectTextRotation;
	}

	/**
	 * Produces the default profile: DOC output, inches as the unit, zero margins, no table bounds,
	 * and -1 for both threshold defaults.
	 */
	public ConversionParams()
	{
		outputType = DOC;
		ocrOCRLanguageType = ENGLISH;
		ocrMode = ASK_OCR;
		pageSelection = new PageSelection();
		textMode = INLINE;
		fontSubstitutions = new FontSubstitutions();
		imageSize = 300;
		imageMode = DOC_SCALED_IMAGES;
		advancedImageOptions = new AdvancedImageOptions();
		dpi = 0;
		imageLocationType = POSITIONED_ON_EACH_PAGE;
		vectorMode = VECTORS_AS_WORD_DRAWING_OBJECTS;
		vectorLocationType = POSITIONED_ON_EACH_PAGE;
		charScalingMode = UNSCALED;
		subsettedFontOCRMode = OCR_SUBSETTED_FONTS;
		textClippingMode = NO_TRUNCATE_YES_CLIP;
		linkMode = HYPERLINKS;
		underlineMode = DETECT_UNDERLINES;
		formMode = RTF_FORM_ELEMENTS;
		annotationMode = SUPPRESS_ANNOTATIONS;
		tableMode = NO_DETECT_TABLES;
		vectorThreshhold = -1;
		chunkSpacingThreshhold = 10;
		creatorInfo = new CreatorInfo();
		measurementUnit = INCHES;
		topMargin = 0.0F;
		bottomMargin = 0.0F;
		useTableBounds = false;
		tableBounds = null;
		xParaThreshhold = 6F;
		yParaThreshhold = 6F;
		blackWhiteThreshhold = -1;
		ocrAccuracy = 128;
		forceOCR = false;
		
		detectTextRotation = true;
	}

	public final PageSelection getPageSelection()
	{
		return pageSelection;
	}

	public final OutputType getOutputType()
	{
		return outputType;
	}

	public final OCRMode getOCRMode()
	{
		return ocrMode;
	}

	public final OCRLanguageType getOCRLanguageType()
	{
		return ocrOCRLanguageType;
	}

	/**
	 * Delegates to the output type, so a null outputType throws NullPointerException here.
	 */
	public final String getDefaultExtension()
	{
		return outputType.getDefaultExtension();
	}

	public final TextMode getTextMode()
	{
		return textMode;
	}

	public final MeasurementUnit getMeasurementUnit()
	{
		return measurementUnit;
	}

	/**
	 * Converts the stored points into the current unit, e.g. 36 points reads as 0.5 in INCHES or
	 * 1.27 in CENTIMETERS.
	 */
	public final float getTopMargin()
	{
		return fromPoints(topMargin, measurementUnit);
	}

	public final float getBottomMargin()
	{
		return fromPoints(bottomMargin, measurementUnit);
	}

	/**
	 * Returns the stored point value with no conversion, so the result does not depend on
	 * measurementUnit.
	 */
	public final float getTopMarginInPoints()
	{
		return topMargin;
	}

	public final float getBottomMarginInPoints()
	{
		return bottomMargin;
	}

	public final boolean isUseTableBounds()
	{
		return useTableBounds;
	}

	public final Rectangle2D.Float getTableBounds()
	{
		// Returns a fresh rectangle through Rectangle2D.Float.clone, so callers cannot change the
		// stored bounds through the returned value; null stays null.
		return tableBounds != null ? (Rectangle2D.Float)tableBounds.clone() : null;
	}

	public final FontSubstitutions getFontSubstitutions()
	{
		// Returns the stored object itself; copy and assignFrom also pass it along uncopied, so
		// profiles built from one another share it.
		return fontSubstitutions;
	}

	public final ImageMode getImageMode()
	{
		return imageMode;
	}

	public final int getImageSize()
	{
		return imageSize;
	}

	public final AdvancedImageOptions getAdvancedImageOptions()
	{
		return advancedImageOptions;
	}

	public final int getDpi()
	{
		return dpi;
	}

	public final LocationType getImageLocationType()
	{
		return imageLocationType;
	}

	public final VectorMode getVectorMode()
	{
		return vectorMode;
	}

	public final LocationType getVectorLocationType()
	{
		return vectorLocationType;
	}

	public final int getVectorThreshhold()
	{
		return vectorThreshhold;
	}

	public final CreatorInfo getCreatorInfo()
	{
		return creatorInfo;
	}

	public final int getChunkSpacingThreshhold()
	{
		return chunkSpacingThreshhold;
	}

	public final TextClippingMode getTextClippingMode()
	{
		return textClippingMode;
	}

	public final CharScalingMode getCharScalingMode()
	{
		return charScalingMode;
	}

	public final boolean isDetectTextRotation()
	{
		return detectTextRotation;
	}

	public final SubsettedFontOCRMode getSubsettedFontOCRMode()
	{
		return subsettedFontOCRMode;
	}

	public final LinkMode getLinkMode()
	{
		return linkMode;
	}

	public final UnderlineMode getUnderlineMode()
	{
		return underlineMode;
	}

	public final FormMode getFormMode()
	{
		return formMode;
	}

	public final AnnotationMode getAnnotationMode()
	{
		return annotationMode;
	}

	public final float getXParaThreshhold()
	{
		return xParaThreshhold;
	}

	public final float getYParaThreshhold()
	{
		return yParaThreshhold;
	}

	public final int getBlackWhiteThreshhold()
	{
		return blackWhiteThreshhold;
	}

	public final int getOCRAccuracy()
	{
		return ocrAccuracy;
	}

	public final boolean isForceOCR() 
	{
		return forceOCR;
	}
	
	/**
	 * None of the setters validate their arguments, so a null or out-of-range value is stored as
	 * given.
	 */
	public final void setOutputType(OutputType outputType)
	{
		this.outputType = outputType;
	}

	public final void setOCRLanguageType(OCRLanguageType type)
	{
		ocrOCRLanguageType = type;
	}

	public final void setOCRMode(OCRMode ocrMode)
	{
		this.ocrMode = ocrMode;
	}

	public final void setAnnotationMode(AnnotationMode annotationMode)
	{
		this.annotationMode = annotationMode;
	}

	public final void setCreatorInfo(CreatorInfo creatorInfo)
	{
		this.creatorInfo = creatorInfo;
	}

	public final void setDpi(int dpi)
	{
		this.dpi = dpi;
	}

	public final void setFontSubstitutions(FontSubstitutions fontSubstitutions)
	{
		this.fontSubstitutions = fontSubstitutions;
	}

	public final void setFormMode(FormMode formMode)
	{
		this.formMode = formMode;
	}

	public final void setImageLocationType(LocationType imageLocationType)
	{
		this.imageLocationType = imageLocationType;
	}

	public final void setImageMode(ImageMode imageMode)
	{
		this.imageMode = imageMode;
	}

	public final void setImageSize(int imageSize)
	{
		this.imageSize = imageSize;
	}

	public final void setAdvancedImageOptions(AdvancedImageOptions advancedImageOptions)
	{
		this.advancedImageOptions = advancedImageOptions;
	}

	public final void setLinkMode(LinkMode linkMode)
	{
		this.linkMode = linkMode;
	}

	public final void setUnderlineMode(UnderlineMode underlineMode)
	{
		this.underlineMode = underlineMode;
	}

	public final void setTableMode(TableMode tableMode)
	{
		this.tableMode = tableMode;
	}

	public final void setPageSelection(PageSelection pageSelection)
	{
		this.pageSelection = pageSelection;
	}

	public final void setTextClippingMode(TextClippingMode textClippingMode)
	{
		this.textClippingMode = textClippingMode;
	}

	public final void setChunkSpacingThreshhold(int chunkSpacingThreshhold)
	{
		this.chunkSpacingThreshhold = chunkSpacingThreshhold;
	}

	public final void setCharScalingMode(CharScalingMode charScalingMode)
	{
		this.charScalingMode = charScalingMode;
	}

	public final void setDetectTextRotation(boolean detectTextRotation)
	{
		this.detectTextRotation = detectTextRotation;
	}

	public final void setSubsettedFontOCRMode(SubsettedFontOCRMode subsettedFontOCRMode)
	{
		this.subsettedFontOCRMode = subsettedFontOCRMode;
	}

	public final void setTextMode(TextMode textMode)
	{
		this.textMode = textMode;
	}

	/**
	 * Does not rescale the stored margins. A 72-point top margin reads as 1 in INCHES and as 2.54
	 * after switching to CENTIMETERS.
	 */
	public final void setMeasurementUnit(MeasurementUnit measurementUnit)
	{
		this.measurementUnit = measurementUnit;
	}

	/**
	 * Interprets the value in the unit current at call time, so set the unit first: with
	 * CENTIMETERS selected, 2.54 stores 72 points.
	 */
	public final void setTopMargin(float topMargin)
	{
		this.topMargin = toPoints(topMargin, measurementUnit);
	}

	/**
	 * Stores the value directly as points and bypasses measurementUnit entirely.
	 */
	public final void setTopMarginInPoints(float topMargin)
	{
		this.topMargin = topMargin;
	}

	public final void setBottomMargin(float bottomMargin)
	{
		this.bottomMargin = toPoints(bottomMargin, measurementUnit);
	}

	public final void setBottomMarginInPoints(float bottomMargin)
	{
		this.bottomMargin = bottomMargin;
	}

	public final void setUseTableBounds(boolean useTableBounds)
	{
		this.useTableBounds = useTableBounds;
	}

	/**
	 * Keeps the caller's rectangle by reference, so later changes the caller makes to it show
	 * through, even though getTableBounds returns clones.
	 */
	public final void setTableBounds(Rectangle2D.Float tableBounds)
	{
		this.tableBounds = tableBounds;
	}

	public final void setVectorLocationType(LocationType vectorLocationType)
	{
		this.vectorLocationType = vectorLocationType;
	}

	public final void setVectorMode(VectorMode vectorMode)
	{
		this.vectorMode = vectorMode;
	}

	public final void setVectorThreshhold(int vectorThreshhold)
	{
		this.vectorThreshhold = vectorThreshhold;
	}

	public final void setXParaThreshhold(float xParaThreshhold)
	{
		this.xParaThreshhold = xParaThreshhold;
	}

	public final void setYParaThreshhold(float yParaThreshhold)
	{
		this.yParaThreshhold = yParaThreshhold;
	}
	
	public final void setBlackWhiteThreshhold(int blackWhiteThreshhold)
	{
		this.blackWhiteThreshhold = blackWhiteThreshhold;
	}

	public final void setOcrAccuracy(int ocrAccuracy)
	{
		this.ocrAccuracy = ocrAccuracy;
	}

	public final void setForceOCR(boolean forceOCR)
	{
		this.forceOCR = forceOCR;
	}

	/**
	 * Changes only the reported flag; nothing else in this class consults it.
	 */
	public final void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}
	
	public final void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	@Override
	public final boolean isReadOnly()
	{
		return readOnly;
	}
	
	@Override
	public final int getSortOrder()
	{
		return sortOrder;
	}

	@Override
	public final Snapshot createSnapshot(Object optionalColumns[])
	{
		// Collects a fixed set of twelve settings; the int threshold is autoboxed, and
		// getTableMode is used, so XLS and CSV profiles always show DETECT_TABLES.
		Object values[] = {
			getTextMode(), getChunkSpacingThreshhold(), getImageLocationType(), getVectorLocationType(), 
			getUnderlineMode(), getLinkMode(), getOCRMode(), getTableMode(), getTextClippingMode(), getImageMode(), getVectorMode(), 
			getFontSubstitutions()
		};
		// Joins the caller's extra columns with the fixed values through Utils.concat and wraps
		// the result in an ArraySnapshot.
		return new ArraySnapshot(Utils.concat(values, optionalColumns));
	}

	@Override
	public final IProfile copy()
	{
		// Margins go out in the current unit through getTopMargin and getBottomMargin and come
		// back to points through the constructor. pageSelection, advancedImageOptions and
		// creatorInfo are passed through their copy methods, tableBounds is cloned,
		// fontSubstitutions is shared, and the new profile is never read-only.
		return new ConversionParams(outputType, ocrOCRLanguageType, ocrMode, pageSelection.copy(), textMode, imageSize, imageMode, 
			advancedImageOptions.copy(), dpi, imageLocationType, vectorMode, vectorLocationType, vectorThreshhold, textClippingMode, 
			chunkSpacingThreshhold, charScalingMode, subsettedFontOCRMode, linkMode, 
			underlineMode, tableMode, annotationMode, formMode, 
			fontSubstitutions, creatorInfo.copy(), measurementUnit, getTopMargin(), getBottomMargin(), useTableBounds, getTableBounds(), 
			xParaThreshhold, yParaThreshhold, 
			blackWhiteThreshhold,  
			ocrAccuracy, forceOCR, 
			false, detectTextRotation);
	}

	@Override
	public IProfile assignFrom(IProfile source)
	{
		// Throws ClassCastException if source is some other IProfile type, before any field is
		// changed.
		ConversionParams prof = (ConversionParams)source;
		setOutputType(prof.outputType);
		setOCRLanguageType(prof.ocrOCRLanguageType);
		setOCRMode(prof.ocrMode);
		// These copy calls give this profile its own page selection, and below its own image
		// options and creator info; source must have non-null values for each of them.
		setPageSelection(prof.pageSelection.copy());
		setTextMode(prof.textMode);
		setImageMode(prof.imageMode);
		setImageSize(prof.imageSize);
		setAdvancedImageOptions(prof.advancedImageOptions.copy()); 
		setDpi(prof.dpi);
		setImageLocationType(prof.imageLocationType);
		setVectorMode(prof.vectorMode);
		setVectorLocationType(prof.vectorLocationType);
		setVectorThreshhold(prof.vectorThreshhold);
		setTextClippingMode(prof.textClippingMode);
		setChunkSpacingThreshhold(prof.chunkSpacingThreshhold);
		setCharScalingMode(prof.charScalingMode);
		setSubsettedFontOCRMode(prof.subsettedFontOCRMode);
		setLinkMode(prof.linkMode);
		setUnderlineMode(prof.underlineMode);
		setTableMode(prof.tableMode);
		setAnnotationMode(prof.annotationMode);
		setFormMode(prof.formMode);
		// Shares the source's FontSubstitutions object instead of copying it.
		setFontSubstitutions(prof.fontSubstitutions);
		setCreatorInfo(prof.creatorInfo.copy());
		setXParaThreshhold(prof.xParaThreshhold);
		setYParaThreshhold(prof.yParaThreshhold);
		setBlackWhiteThreshhold(prof.blackWhiteThreshhold);
		setOcrAccuracy(prof.ocrAccuracy);
		setForceOCR(prof.forceOCR);
		// The unit is copied, but the margins are taken in points and written straight to the
		// fields, so no conversion happens in between.
		setMeasurementUnit(prof.measurementUnit);
		topMargin = prof.getTopMarginInPoints();
		bottomMargin = prof.getBottomMarginInPoints();
		useTableBounds = prof.useTableBounds;
		// Goes through getTableBounds, so this profile receives its own clone of the source
		// rectangle, or null.
		tableBounds = prof.getTableBounds();
		setDetectTextRotation(prof.detectTextRotation);
		// Copies the read-only flag, unlike copy, but leaves this profile's sortOrder unchanged.
		setReadOnly(prof.readOnly);
		// Returns this, so the call can be chained.
		return this;
	}
}
