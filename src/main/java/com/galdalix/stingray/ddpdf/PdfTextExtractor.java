/*
 * Extracts positioned text, ruled lines, links and annotation appearances from the pages of a
 * PageSequence and hands them to a RenderTarget. There are two modes. Canvas mode applies when
 * draw receives a PageCanvas; vector mode applies otherwise, and isVectorOutput reports it.
 * renderDocument drives each render: renderPageRange sets up the per-page transforms, clip and
 * interpreter; coalesceLines merges the collected StrokedLine objects; the union bounds and the
 * styled text lines go to the output; finishLinks and annotation processing follow. addGlyph reads
 * the package fields textState and graphicsState, together with the zoom and rotation fields that
 * renderPageRange sets, so those fields must be filled before a glyph is added. The fonts it
 * builds are shared through two caches kept for the life of the instance.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.awt.geom.IntLine;
import com.galdalix.awt.util.GeomUtil;
import com.galdalix.awt.image.ImageUtils;
import com.galdalix.common.log.Logger;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.StringUtils;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.PageCanvas;
import com.galdalix.stingray.docrender.PageRenderer;
import com.galdalix.stingray.docrender.RenderFactory;
import com.galdalix.stingray.docrender.RenderTarget;
import com.galdalix.stingray.docrender.TransformSource;
import com.galdalix.stingray.docrender.TransformableGraphics;
import com.galdalix.stingray.geometry.GeometryUtil;
import com.galdalix.stingray.options.FontSubstitution;
import com.galdalix.stingray.styledtext.Anchor;
import com.galdalix.stingray.styledtext.Bounded;
import com.galdalix.stingray.styledtext.BlockLayouter;
import com.galdalix.stingray.styledtext.Clearable;
import com.galdalix.stingray.styledtext.Glyph;
import com.galdalix.stingray.styledtext.StyledTextFactory;

import de.intarsys.cwt.environment.IGraphicsContext;
import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.content.CSContent;
import de.intarsys.pdf.content.CSDeviceBasedInterpreter;
import de.intarsys.pdf.content.GraphicsState;
import de.intarsys.pdf.content.ICSInterpreter;
import de.intarsys.pdf.content.TextState;
import de.intarsys.pdf.encoding.MacRomanEncoding;
import de.intarsys.pdf.encoding.WinAnsiEncoding;
import de.intarsys.pdf.font.DifferenceEncoding;
import de.intarsys.pdf.font.PDFont;
import de.intarsys.pdf.font.PDFontDescriptor;
import de.intarsys.pdf.font.PDFontTrueType;
import de.intarsys.pdf.font.PDGlyphs;
import de.intarsys.pdf.font.PDSingleByteFont;
import de.intarsys.pdf.pd.PDAnnotation;
import de.intarsys.pdf.pd.PDAppearance;
import de.intarsys.pdf.pd.PDForm;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.pdf.platform.cwt.rendering.CSPlatformRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javolution.text.TextBuilder;
import javolution.util.FastMap;

public class PdfTextExtractor implements PageDrawer {

	private static final double SCALE_FACTOR = 2.01;

	private static final int defaultDepth = 2;

	/**
	 * Installed font family names, read once when the class loads and searched by findFontFamily.
	 */
	private static final String[] fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getAvailableFontFamilyNames();

	static final BasicStroke defaultStroke = new BasicStroke(1.0f);

	/**
	 * Used by the constructor whenever it is given null parameters.
	 */
	private static final ConversionParams defaultParams = new ConversionParams();

	/**
	 * Set by renderDocument; it supplies the pages, the per-page viewport info and the link
	 * selection.
	 */
	private PageSequence document;

	/**
	 * Wraps the caller's graphics context; every clip, transform and drawing change made during a
	 * render goes through it.
	 */
	PdfGraphicsContext context;

	/**
	 * Colour given to glyphs whose text rendering mode is fill (0) or fill-then-stroke (2), in
	 * place of the context foreground.
	 */
	Color textColor;

	/**
	 * Page rotation in radians applied by renderPageRange, or 0.0 for an unrotated page.
	 */
	private double rotationAngle;

	/**
	 * Page text rotation in radians; addGlyph adds it to the text matrix angle.
	 */
	private double rotationOffset;

	boolean renderFlag;

	boolean notFirstPage;

	PageCanvas docRenderer;

	ConversionParams params;

	/**
	 * Taken from PageDrawer.drawContext at construction; null is treated as false.
	 */
	private Boolean nativeRenderer;

	/**
	 * True only in vector mode when nativeRenderer is TRUE; it selects PlatformRenderer in
	 * createRenderer.
	 */
	boolean nativeRenderingEnabled;

	private FontSubstitution fontSubstitution;

	/**
	 * Maps a Font to the first equal instance seen, so that equal fonts share one object; canMerge
	 * compares glyph fonts with ==.
	 */
	private Map fontCache = new FastMap();

	/**
	 * Maps each PDFont to its chosen platform Font at size 1; derivePlatformFont derives every
	 * requested size from it.
	 */
	private Map derivedFontCache = new FastMap();

	/**
	 * True when output already held a target on entry to renderDocument, instead of a new
	 * PageRenderListener.
	 */
	boolean contextReused;

	/**
	 * Receives the bounds rectangle, the styled lines and the page items. It is taken from the
	 * PageCanvas in canvas mode or created in renderDocument.
	 */
	RenderTarget output;

	/**
	 * Passed to output.setPageNumber at the start of renderDocument, so it must be set before
	 * rendering.
	 */
	private int startPage;

	/**
	 * Maps page coordinates to device coordinates, including zoom, page scale, the y flip and any
	 * rotation.
	 */
	AffineTransform baseTransform;

	/**
	 * Holds the un-zoomed page-to-device transform for the current page, before inverseTransform
	 * is inverted.
	 */
	AffineTransform lastTransform;

	AffineTransform inverseTransform;

	/**
	 * addGlyph divides device bounds by zoom and zoomY to return to un-zoomed units.
	 */
	private float zoom;

	private float zoomY;

	/**
	 * Ratio of canvas size to page size; it is 1 for the page whose bounds became the canvas.
	 */
	private float pageScaleX;

	private float pageScaleY;

	GraphicsState graphicsState;

	Color backgroundColor;

	boolean painting;

	boolean renderVectors;

	int textShowCount;

	TextState textState;

	private Graphics2D graphics;

	/**
	 * Copied into every PdfGlyph.
	 */
	int pageNumber;

	/**
	 * Incremented before each PdfGlyph is built, so glyphs get sequence numbers 1, 2, 3 and so on,
	 * in the order addGlyph is called.
	 */
	private int nextIndex;

	/**
	 * StrokedLine objects; coalesceLines merges them and finishLinks draws them.
	 */
	List lines = new ArrayList();

	Map anchors = new FastMap();

	boolean finished;

	BlockLayouter rootBlock = StyledTextFactory.create();

	/**
	 * One PdfGlyph per addGlyph call.
	 */
	List textRuns = new ArrayList();

	/**
	 * Union of the absolute bounds of all glyphs; it stays null until the first glyph is added.
	 */
	private Rectangle bounds = null;

	/**
	 * One LinkRegion per selected anchored region per rendered page; cleared in finishLinks.
	 */
	List links = new ArrayList();

	/**
	 * Handed to output.drawList at the end of renderDocument.
	 */
	List pageItems = new ArrayList();

	public PdfTextExtractor(ConversionParams params) {
		super();
		if (params == null) {
			params = defaultParams;
		}
		// The parameters are converted through the renderer info matching them, so later reads see
		// the converted copy.
		this.params = RenderFactory.getInfo(params).convert(params);
		this.nativeRenderer = (Boolean) PageDrawer.drawContext.get();
	}

	public void setStartPage(int start) {
		this.startPage = start;
	}

	/**
	 * A surface that offers a Graphics2D goes through draw. Otherwise graphics stays null and
	 * renderDocument makes a scratch one for text measurement.
	 */
	public void renderPages(RenderSurface rs, PageSequence doc, Dimension clip, AffineTransform transform, float zoom) {
		Graphics2D output = rs.getGraphics2D();
		if (output != null) {
			draw(output, doc, clip, transform, zoom);
		} else {
			renderDocument(rs.getContext(), doc, clip, transform, zoom);
		}
	}

	@Override
	public void draw(Graphics2D output, PageSequence doc, Dimension clip, AffineTransform transform, float zoom) {
		// A PageCanvas switches the extractor into canvas mode; any other Graphics2D is kept only
		// for measuring text.
		if (output instanceof PageCanvas) {
			this.docRenderer = (PageCanvas) output;
			this.output = docRenderer.getRenderTarget();
		} else {
			this.graphics = output;
		}
		renderDocument(new ColorTrackingGraphicsContext(this, output), doc, clip, transform, zoom);
	}

	/**
	 * The document must have at least one page, because bounds[0] is only filled inside the page
	 * loop of renderPageRange and is dereferenced afterwards.
	 */
	public void renderDocument(IGraphicsContext context, PageSequence doc, Dimension clip, AffineTransform transform,
			float zoom) {
		this.document = doc;
		this.fontSubstitution = this.params.getFontSubstitutions().get("default"); //$NON-NLS-1$
		this.context = new PdfGraphicsContext(this, context);
		// Native rendering is possible only in vector mode and only when the drawContext value was
		// TRUE.
		this.nativeRenderingEnabled = isVectorOutput();
		this.nativeRenderingEnabled = this.nativeRenderingEnabled && (nativeRenderer != null)
				&& nativeRenderer.booleanValue();
		// measureString and the font render context in addGlyph need a Graphics2D, so a tiny
		// scratch image supplies one when none was given.
		if (this.graphics == null) {
			Image i = ImageUtils.createImage(5, 5, BufferedImage.TYPE_INT_RGB);
			this.graphics = (Graphics2D) i.getGraphics();
		}

		if (output == null) {
			output = new PageRenderListener(this);
		} else {
			contextReused = true;
		}
			
		output.setPageNumber(startPage);

		// Because of the docRenderer check, this runs exactly in canvas mode.
		if ((!isVectorOutput() || this.nativeRenderingEnabled) && (docRenderer != null)) {
			docRenderer.beginCanvas();
		}
		PDPage[] pages = doc.getPages();

		// Paired with the restoreState after annotation processing; renderPageRange also restores
		// the context at the start of each page.
		this.context.saveState();

		// One-element array used as an out-parameter: renderPageRange stores the canvas bounds in
		// it, and the second pass reuses them.
		Rectangle[] bounds = new Rectangle[] { null };

		final ConversionParams.OCRMode ocrMode = this.params.getOCRMode();

		renderPageRange(0, pages, ocrMode, zoom, bounds);

		// Runs after the first pass only, so lines recorded during the second pass are not merged.
		coalesceLines();

		// Thread.interrupted also clears the interrupt flag. On interruption nothing has been sent
		// to the output yet and the context is left unrestored.
		if (Thread.interrupted()) {
			return;
		}

		// Both rectangles are moved to the origin before they are combined, so only their sizes
		// matter, not where the glyphs sat. this.bounds is changed in place.
		Rectangle b = (Rectangle) bounds[0];
		b.setLocation(0, 0);
		if (this.bounds != null) {
			this.bounds.setLocation(0, 0);
		}
		Rectangle commonBox = GeomUtil.union(b, this.bounds);
		this.output.drawRect(commonBox);

		emitStyledRuns();

		// In vector mode with several pages, pages from index 1 are interpreted again, using the
		// canvas bounds fixed by the first pass.
		if (isVectorOutput() && (pages.length > 1)) {
			// render the remaining pages again
			renderPageRange(1, pages, ocrMode, zoom, bounds);
		}

		finishLinks();

		// The skip rules match the page rules in renderPageRange: a single-page document always
		// gets its annotations, OCR_DISCARD_IMAGE drops the first page's annotations and NO_OCR
		// drops those of later pages.
		for (int i = 0; i < pages.length; ++i) {
			boolean processAnnotations = true;
			if (pages.length > 1) {
				if ((i == 0) && (ocrMode == ConversionParams.OCR_DISCARD_IMAGE)) {
					processAnnotations = false;
				} else if (i > 0 && (ocrMode == ConversionParams.NO_OCR)) {
					processAnnotations = false;
				}

			}
			if (processAnnotations) {
				ICSInterpreter interpreter = createRenderer();
				this.processAnnotations(interpreter, pages[i]);
			}
		}

		this.context.restoreState();

		this.output.drawList(pageItems);

		this.output.beginPage();
	}

	/**
	 * Used by mergeLines to find the outer ends of two overlapping segments.
	 */
	private static double minimum(double a, double b, double c, double d) {
		return Math.min(Math.min(a, b), Math.min(c, d));
	}

	private static double maximum(double a, double b, double c, double d) {
		return Math.max(Math.max(a, b), Math.max(c, d));
	}

	static int toPixels(double value) {
		return GeometryUtil.roundToInt(value);
	}

	/**
	 * Any other value, including null, falls through every test and throws
	 * IllegalArgumentException.
	 */
	static Anchor.AnchorType toAnchorType(AnchorType type) {
		if (type == AnchorType.HREF)
			return Anchor.LINK_REFERENCE;
		if (type == AnchorType.NAME)
			return Anchor.NAME;
		if (type == AnchorType.NAMEREF)
			return Anchor.NAME_REFERENCE;

		throw new IllegalArgumentException();
	}

	// Finds the installed font family closest to the given base font name.
	private static String findFontFamily(String baseFont) {
		// baseFont is expected in lower case, since family names are lower-cased before the
		// two-way substring test. Among matches the smallest Levenshtein distance wins, and on a
		// tie the later family wins because the test uses <=.
		String returnValue = null;
		int maxSeverity = 9999;
		String bf = baseFont;
		for (int i = 0; i < fontFamilies.length; ++i) {
			String family = fontFamilies[i];
			String familyChk = family.toLowerCase();
			if ((familyChk.indexOf(bf) != -1) || (bf.indexOf(familyChk) != -1)) {
				int severity = StringUtils.levenshteinDistance(familyChk, bf);
				if (severity <= maxSeverity) {
					maxSeverity = severity;
					returnValue = family;
				}
			}
		}
		// Second attempt only when nothing matched: drop everything up to a '+' found after the
		// first character, or else cut at the first space. For example "abcdef+helvetica" becomes
		// "helvetica", and "times bold" becomes "times".
		if (returnValue == null) {
			bf = bf.indexOf("+") > 0 ? bf.substring(bf.indexOf("+") + 1) : (bf.indexOf(" ") > 0) ? bf.substring(0, //$NON-NLS-1$ //$NON-NLS-2$
							bf.indexOf(" ")) : bf; //$NON-NLS-1$
			for (int i = 0; i < fontFamilies.length; ++i) {
				String family = fontFamilies[i];
				String familyChk = family.toLowerCase();
				if ((familyChk.indexOf(bf) != -1) || (bf.indexOf(familyChk) != -1)) {
					int severity = StringUtils.levenshteinDistance(familyChk, bf);
					if (severity <= maxSeverity) {
						maxSeverity = severity;
						returnValue = family;
					}
				}
			}
		}

		return returnValue;

	}

	/**
	 * Canvas mode and native mode use PlatformRenderer over a CountingPlatformDevice; plain vector
	 * mode interprets straight into the context.
	 */
	private CSDeviceBasedInterpreter createRenderer() {
		CSDeviceBasedInterpreter ret;
		if (!isVectorOutput() || this.nativeRenderingEnabled) {
			PlatformRenderer mine = new PlatformRenderer(this, null, new CountingPlatformDevice(this, this.context));
			ret = mine;
		} else {
			ret = new CSPlatformRenderer(null, this.context);
		}
		return ret;
	}

	/**
	 * Interns f: the first Font equal to f is returned, so equal fonts become one shared object.
	 */
	private Font cacheFont(Font f) {
		Font ret = (Font) fontCache.get(f);
		if (ret == null) {
			ret = f;
			fontCache.put(f, f);
		}
		return ret;
	}

	final boolean isVectorOutput() {
		return (this.docRenderer == null);
	}

	/**
	 * Called once for every rendered page; each call appends one LinkRegion for every region in
	 * the document's selection.
	 */
	private void collectLinks() {
		if (isVectorOutput()) {
			// we can't do this if the docRenderer field is not set.
			return;
		}
		if (params.getLinkMode() == ConversionParams.NO_LINKS) {
			return;
		}
		for (Iterator i = document.getSelection().iterator(); i.hasNext();) {
			AnchoredRegion link = (AnchoredRegion) i.next();
			links.add(new LinkRegion(this, link));
		}
	}

	private void processAnnotations(ICSInterpreter interpreter, PDPage pdPage) {
		List annotations = pdPage.getAnnotations();
		for (int i = 0; (annotations != null) && (i < annotations.size()); ++i) {
			PDAnnotation annotation = (PDAnnotation) annotations.get(i);

			// The border is drawn first. If border.draw reports the annotation handled, the
			// appearance stream is skipped.
			AnnotationBorder border = AnnotationBorder.fromAnnotation(annotation);

			// Colours and stroke are saved before the border and put back afterwards, so border
			// drawing cannot leak state into later annotations.
			Color saveFg = this.context.getForegroundColor();
			Color saveBg = this.context.getBackgroundColor();
			Stroke saveStroke = this.context.getStroke();
			boolean handled = border.draw(this.context);
			// Restore default context, whatever happened
			this.context.setStroke(saveStroke);
			this.context.setForegroundColor(saveFg);
			this.context.setBackgroundColor(saveBg);

			if (handled) {
				continue;
			}
			PDAppearance appearance = annotation.getAppearance();
			if (appearance == null) {
				continue;
			}
			PDForm normalAppearance = appearance.getNormalAppearance(annotation.getAppearanceState());
			if (normalAppearance == null) {
				continue;
			}

			CDSRectangle r1 = annotation.getNormalizedRectangle();
			CDSRectangle r2 = normalAppearance.getBoundingBox();

			// Scales the appearance bounding box onto the annotation rectangle. For example, a
			// 200x50 rectangle over a 100x25 box gives scale 2, 2. A zero box width or height
			// gives an infinite or NaN float scale rather than an exception.
			float xScale = r1.getWidth() / r2.getWidth();
			float yScale = r1.getHeight() / r2.getHeight();

			AffineTransform saveTransform = this.context.getTransform();
			Stroke drawStroke = this.context.getStroke();
			Color drawFg = this.context.getForegroundColor();
			Color drawBg = this.context.getBackgroundColor();
			// The finally block puts back the transform, stroke and colours even when the
			// interpreter throws.
			try {
				this.context.translate(r1.getLowerLeftX(), r1.getLowerLeftY());
				this.context.scale(xScale, yScale);
				interpreter.process(normalAppearance.getContentStream(), normalAppearance.getResources());
			} finally {
				// Restore context, whatever happened
				this.context.setTransform(saveTransform);
				this.context.setStroke(drawStroke);
				this.context.setForegroundColor(drawFg);
				this.context.setBackgroundColor(drawBg);
			}
		}

	}

	/**
	 * Swaps the font on the scratch graphics only for the measurement and then puts the old font
	 * back.
	 */
	private Rectangle2D measureString(Font f, String s) {
		Font saveFont = this.graphics.getFont();
		this.graphics.setFont(f);
		Rectangle2D ret = this.graphics.getFontMetrics().getStringBounds(s, this.graphics);
		this.graphics.setFont(saveFont);
		return ret;
	}

	private void coalesceLines() {
		Logger.getInstance().log(Level.FINE, "Before coalesce: " + lines.size() + " lines."); //$NON-NLS-1$ //$NON-NLS-2$
		List horizLines = new ArrayList();
		List vertLines = new ArrayList();
		// Separate horizontal and vertical lines
		for (int i = 0; i < lines.size(); ++i) {
			StrokedLine line = (StrokedLine) lines.get(i);
			// Lines are split by their top edge: GeomUtil.isHorizontal decides, and all the rest
			// are treated as vertical.
			IntLine intLine = line.getTopEdge();
			if (GeomUtil.isHorizontal(intLine)) {
				horizLines.add(line);
			} else {
				vertLines.add(line);
			}
		}

		// Sort, then coalesce overlapping lines that share a row or column.
		Collections.sort(horizLines, new LineYComparator(this));
		// The grouping below only joins consecutive lines with the same y1 (horizontal) or x1
		// (vertical), so it relies on these sorts placing such lines next to each other.
		Collections.sort(vertLines, new LineXComparator(this));

		List horizLines2 = new ArrayList();
		List vertLines2 = new ArrayList();
		List working = new ArrayList();
		for (List cur : new List[] { horizLines, vertLines }) {
			if (cur.size() > 0) {
				StrokedLine first = null;
				IntLine firstLine = null;
				boolean horiz = cur == horizLines;
				List destLines = horiz ? horizLines2 : vertLines2;
				working.clear();
				for (int i = 0; i < cur.size(); ++i) {
					StrokedLine line = (StrokedLine) cur.get(i);
					IntLine il = line.getTopEdge();
					// On the first line first is null, so mergeLines runs on an empty working list
					// and the line starts the first group.
					if (first != null && (!horiz || il.y1 == firstLine.y1) && (horiz || il.x1 == firstLine.x1)) {
						working.add(line);
					} else {
						mergeLines(working, horiz);
						destLines.addAll(working);
						working.clear();
						working.add(line);
						first = line;
						firstLine = il;
					}
				}

				// Flushes the last group, which the loop never closes.
				mergeLines(working, horiz);
				destLines.addAll(working);
			}
		}

		// Add back into the list, skipping removed lines.
		lines.clear();
		List[] all = new List[] { horizLines2, vertLines2 };
		for (int i = 0; i < all.length; ++i) {
			List list = all[i];
			for (int idx = 0; idx < list.size(); ++idx) {
				StrokedLine line = (StrokedLine) list.get(idx);
				if (line != null) {
					lines.add(line);
				}
			}
		}

	}

	/**
	 * Repeats full pairwise passes until a pass changes nothing. Only lines with equal stroke,
	 * colour, layer and fill state and the same row (or column) are compared. Equal spans drop the
	 * second line. When an end of one span lies inside the other, both are replaced by one line
	 * from the lowest to the highest end. For example, y=10 spans 0..50 and 40..100 become 0..100;
	 * 0..50 and 50..80 also join; 0..50 and 60..100 stay apart.
	 */
	private void mergeLines(List cur, boolean horiz) {
		boolean oneless = true;
		while (oneless) {
			oneless = false;

			for (int i = 0; i < cur.size(); ++i) {
				StrokedLine line = (StrokedLine) cur.get(i);
				if (line == null) {
					continue;
				}
				IntLine il = line.getTopEdge();
				int lx1 = il.x1;
				int ly1 = il.y1;
				for (int j = 0; j < cur.size(); ++j) {
					if (i == j) {
						continue;
					}
					StrokedLine line2 = (StrokedLine) cur.get(j);
					if (line2 == null) {
						continue;
					}
					// Check to see if these lines are really the same
					if (!Utils.equalsNullSafe(line.stroke, line2.stroke)
							|| !Utils.equalsNullSafe(line.color, line2.color)
							|| !Utils.equalsNullSafe(line.layer, line2.layer) || line.filled != line2.filled) {
						continue;
					}

					IntLine il2 = line2.getTopEdge();
					int start1 = 0;
					int end1 = 0;
					int start2 = 0;
					int end2 = 0;
					if (horiz) {
						if (ly1 != il2.y1) {
							continue;
						}
						start1 = il.x1;
						end1 = il.x2;
						start2 = il2.x1;
						end2 = il2.x2;
					} else {
						if (lx1 != il2.x1) {
							continue;
						}
						start1 = il.y1;
						end1 = il.y2;
						start2 = il2.y1;
						end2 = il2.y2;
					}
					// Duplicate test ignores direction: 0..50 and 50..0 count as the same span.
					if ((Math.min(start1, end1) == Math.min(start2, end2))
							&& (Math.max(start1, end1) == Math.max(start2, end2))) {
						// duplicate
						cur.set(j, null);
						oneless = true;
						continue;
					}
					// Only one direction is tested here. When j encloses i, the merge happens
					// later in the pass when the roles are swapped and i's ends fall inside j.
					if (!((start1 <= start2) && (start2 <= end1)) && !((start1 <= end2) && (end2 <= end1))) {
						continue;
					}
					StrokedLine newLine = null;
					if (horiz) {
						double x1 = minimum(il.getX1(), il.getX2(), il2.getX1(), il2.getX2());
						double x2 = maximum(il.getX1(), il.getX2(), il2.getX1(), il2.getX2());
						newLine = new StrokedLine(this, new Line2D.Double(x1, il.getY1(), x2, il.getY1()), line.color,
								line.stroke, line.layer, line.filled);
					} else {
						double y1 = minimum(il.getY1(), il.getY2(), il2.getY1(), il2.getY2());
						double y2 = maximum(il.getY1(), il.getY2(), il2.getY1(), il2.getY2());
						newLine = new StrokedLine(this, new Line2D.Double(il.getX1(), y1, il.getX1(), y2), line.color,
								line.stroke, line.layer, line.filled);
					}
					// The merged line takes slot i and keeps line's attributes. The cached edge
					// values are refreshed so that the remaining j comparisons use the grown span.
					cur.set(i, newLine);
					cur.set(j, null);
					line = newLine;
					il = line.getTopEdge();
					lx1 = il.x1;
					ly1 = il.y1;
					oneless = true;
				}
			}
		}
		// Nulled slots are removed, so callers receive a compacted list.
		for (Iterator itr = cur.iterator(); itr.hasNext();) {
			StrokedLine curLine = (StrokedLine) itr.next();
			if (curLine == null) {
				// remove nulls.
				itr.remove();
			}
		}
		Logger.getInstance().log(Level.FINE, "After coalesce: " + cur.size() + " lines."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Builds one PdfGlyph from a glyph, its text-space box b and an advance offset, and appends it
	 * to textRuns. It updates bounds and nextIndex as it goes.
	 */
	void addGlyph(PDGlyphs glyph, Rectangle2D b, float offset) {

		AffineTransform newTransform = context.getTransform();
		// Limits overly wide boxes. The advance is the glyph width in thousandths of an em times
		// the font size. For example, width 500 at size 12 gives 6, so a box 40 wide (more than 5
		// times 6) is cut to width 6.
		if ((b.getMaxX() - b.getMinX()) / ((glyph.getWidth() / 1000.0f) * textState.fontSize) > 5.0f) {
			b = new Rectangle2D.Float((float) (b.getMinX()), (float) b.getMinY(),
					(glyph.getWidth() / 1000.0f) * textState.fontSize, (float) b.getHeight());
		}
		// Scaling after the current transform removes zoom, so deviceBounds are in un-zoomed
		// device units.
		newTransform.preConcatenate(AffineTransform.getScaleInstance(1.0 / zoom, 1.0 / zoomY));
		Rectangle2D deviceBounds = GeomUtil.transform(b, newTransform);
		float x = (float) deviceBounds.getX();
		float y = (float) deviceBounds.getY();
		float w = (float) deviceBounds.getWidth();
		float h = (float) deviceBounds.getHeight();
		PDFont font = glyph.getFont();

		// The larger of |scaleY| and |shearY| is taken so that a text line rotated 90 degrees
		// (scaleY 0, shearY equal to s) still yields s. For example, size 1 with text matrix scale
		// 12, CTM scale 1 and pageScaleY 1 gives 12.
		double preGs = Math.max(Math.abs(textState.transform.getScaleY()), Math.abs(textState.transform.getShearY()));
		double preCm = Math
				.max(Math.abs(graphicsState.transform.getScaleY()), Math.abs(graphicsState.transform.getShearY()));

		float fontSize = (float) (textState.fontSize * preGs * preCm * pageScaleY);
		// The space width comes from code 32 in thousandths of an em, then 0.8 of the missing
		// width, then 0.8 of the box width; each result is multiplied by fontSize. For example,
		// 250 at size 12 gives 3.
		float width1 = 0.0f;
		{
			float space = font.getGlyphWidthEncoded(32);
			if (space == 0.0f) {
				space = font.getMissingWidth() * 0.8f;
			}
			if (space == 0.0f) {
				width1 = (float) b.getWidth() * 0.8f;
			} else {
				// use the width of char 32 (space)
				width1 = (space / 1000.0f);
			}
		}
		width1 *= fontSize;
		// The text angle plus the page text rotation, rounded to whole degrees. Anything within 4
		// degrees of zero counts as 0, so 3 degrees becomes 0 and 90 stays 90.
		double tmp1 = GeomUtil.getAngle(textState.transform);
		double tmpRot = tmp1 + rotationOffset;
		int angle = 0;
		if (Math.abs(Math.toDegrees(tmpRot)) > 4.0) {
			angle = toPixels(Math.toDegrees(tmpRot));
		}

		PDFontDescriptor descriptor = font.getFontDescriptor();
		boolean isFixedPitch = descriptor != null ? descriptor.isFixedPitch() : false;
		// The cast keeps only the low byte of the codepoint.
		byte[] charToDraw = { (byte) (glyph.getCodepoint()) };
		String drawUnicode = "" + ((char) glyph.getUnicode()); //$NON-NLS-1$

		int os = OSNative.getOS();
		// Applies only on OS code 1 to embedded subset TrueType fonts that have no ToUnicode map
		// and use neither WinAnsi nor MacRoman encoding. When the cmap entry for 1 exists and is
		// not 1, the character becomes the mapped value plus a fixed offset, and codepoint 0
		// becomes NUL. Every other codepoint reached must have an entry, or the unboxing fails.
		if ((font instanceof PDFontTrueType) && font.isEmbedded() && (font.getToUnicode() == null) && font.isSubset()
				&& (!(font.getEncoding() instanceof WinAnsiEncoding)) && (os == 1)
				&& (!(font.getEncoding() instanceof MacRomanEncoding))) {
			Map c = TrueTypeCMapCache.getCMaps((PDFontTrueType) font);
			if ((c != null) && (c.get(new Integer(1)) != null) && (((Integer) c.get(new Integer(1))).intValue() != 1)) {
				int codepoint = glyph.getCodepoint();
				drawUnicode = "" //$NON-NLS-1$
						+ (codepoint == 0 ? '\0' : (char) (((Integer) c.get(new Integer(codepoint))).intValue() + 29));
			}
		}
		PDFontDescriptor fd = font.getFontDescriptor();
		// All-cap and small-cap fonts have their text upper-cased here.
		if (fd.isAllCap() || fd.isSmallCap()) {
			drawUnicode = drawUnicode.toUpperCase();
		}

		Font f = derivePlatformFont(font, fontSize);
		f = cacheFont(f);
		char uc = drawUnicode.charAt(0);
		// Characters above 60000 whose difference-encoding glyph name is longer than two
		// characters switch to the Symbol font. A shape keyword in the name picks one fixed byte;
		// with no keyword the font still changes and the codepoint byte is kept. new
		// String(byte[]) decodes with the platform default charset.
		if (uc > 60000) {
			// Map common symbol glyph names to characters of the Symbol font.
			if ((font.getEncoding() instanceof DifferenceEncoding)) {
				DifferenceEncoding encoding = (DifferenceEncoding) font.getEncoding();
				String encodingName = encoding.getDifferenceGlyphName(glyph.getCodepoint());
				if (!Utils.isEmpty(encodingName)) {
					if (encodingName.length() > 2) {
						String enl = encodingName.toLowerCase();
						boolean circ = enl.indexOf("circ") != -1; //$NON-NLS-1$
						boolean check = enl.indexOf("check") != -1; //$NON-NLS-1$
						boolean square = enl.indexOf("squar") != -1; //$NON-NLS-1$
						boolean triangle = enl.indexOf("trian") != -1; //$NON-NLS-1$
						f = cacheFont(new Font("Symbol", f.getStyle(), f.getSize())); //$NON-NLS-1$
						if (circ) {
							charToDraw[0] = -73;
						} else if (triangle) {
							charToDraw[0] = 'D';
						} else if (square) {
							charToDraw[0] = -128;
						} else if (check) {
							charToDraw[0] = -42;
						}
						drawUnicode = new String(charToDraw);
					}
				}
			}
		}

		// Only the low two bits of the PDF text rendering mode are kept, so the clipping modes 4
		// to 7 map onto 0 to 3. Fill modes take textColor.
		int renderMode = textState.renderingMode;
		renderMode &= 3;
		Color c = context.getForegroundColor();
		if ((renderMode == 0) || (renderMode == 2)) {
			c = textColor;
		}
		// Canvas mode takes the canvas clip. Vector mode maps the context clip to device space, or
		// uses null when there is no clip.
		Rectangle clipBounds = null;
		if (this.docRenderer != null) {
			clipBounds = ((Graphics2D) docRenderer).getClipBounds();
		} else {
			clipBounds = context.getClip() == null ? null : GeomUtil.transform(context.getClipBounds(), context.getTransform());
		}

		String simpleString = drawUnicode;
		// Repeats the shape-keyword substitution on the text itself when it is longer than two
		// characters.
		if (charToDraw.length == 1) {
			if (simpleString.length() > 2) {
				String enl = simpleString.toLowerCase();
				boolean circ = enl.indexOf("circ") != -1; //$NON-NLS-1$
				boolean check = enl.indexOf("check") != -1; //$NON-NLS-1$
				boolean square = enl.indexOf("squar") != -1; //$NON-NLS-1$
				boolean triangle = enl.indexOf("trian") != -1; //$NON-NLS-1$
				f = cacheFont(new Font("Symbol", f.getStyle(), f.getSize())); //$NON-NLS-1$
				if (circ) {
					charToDraw[0] = -73;
				} else if (triangle) {
					charToDraw[0] = 'D';
				} else if (square) {
					charToDraw[0] = -128;
				} else if (check) {
					charToDraw[0] = -42;
				}
				simpleString = new String(charToDraw);
			}
		}

		// An enabled substitution replaces the family and adds the point-size adjustment. Sizes at
		// or below 0.00001 become 1, so 10 with -2 gives 8, and 10 with -12 gives 1. The font is
		// rebuilt only when the name or size actually changes.
		if ((this.fontSubstitution != null) && (this.fontSubstitution.getName() != null)) {
			if (this.fontSubstitution.isEnabled()) {
				String name = f.getName();
				float pointSize = f.getSize2D();

				pointSize = pointSize + this.fontSubstitution.getPointSizeAdjustment();
				if (pointSize <= 0.00001) {
					pointSize = 1.0f;
				}

				String subst = this.fontSubstitution.getName();
				if ((!subst.equals(f.getName())) || (pointSize != f.getSize2D())) {
					f = new Font(subst, f.getStyle(), 1).deriveFont(pointSize);
					f = cacheFont(f);
				}
			}
		}

		// map symbol to Times New Roman
		if (f.getName().equals("Symbol") //$NON-NLS-1$
				&& !(((params.getOutputType() == ConversionParams.DOC) || (params.getOutputType() == ConversionParams.RTF)) && (OSNative
						.getOS() == 1))) {

			// Symbol becomes Times New Roman at the same size, except for DOC or RTF output on OS
			// code 1.
			float size = f.getSize2D();
			f = new Font("Times New Roman", f.getStyle(), 1).deriveFont(size); //$NON-NLS-1$
			f = cacheFont(f);
		}

		Point2D lineStart = new Point2D.Double(x, y);
		Rectangle2D fmBounds = measureString(f, simpleString);

		LineMetrics lm = f.getLineMetrics(simpleString, graphics.getFontRenderContext());
		float lineHeight = lm.getHeight();
		float lineBaseline = lm.getAscent();
		// Moves the glyph's start to the text baseline: device top plus device height minus the
		// font ascent, rounded. For example, y 100, height 12 and ascent 9 give 103.
		lineStart.setLocation(x, toPixels(y + deviceBounds.getHeight() - lineBaseline));
		int intHeight = (toPixels(lineHeight));
		// absoluteBounds uses the measured string width, while layoutRect uses the device width;
		// both take their height from the line metrics.
		Rectangle absoluteBounds = new Rectangle((int) (lineStart.getX()), (int) (lineStart.getY()),
				toPixels(fmBounds.getWidth()), intHeight);
		Rectangle2D layoutRect = new Rectangle((int) (lineStart.getX()), (int) (lineStart.getY()),
				toPixels(w), intHeight);
		bounds = (this.bounds == null) ? absoluteBounds : this.bounds.union(absoluteBounds);
		// point is where the text-space origin lands in device space. advance is the device length
		// of the offset vector, so offset 10 under a uniform scale of 2 gives 20.
		Point2D point = newTransform.transform(new Point2D.Double(0, 0), null);
		Point2D dpt = new Point2D.Double(offset, 0);
		dpt = newTransform.deltaTransform(dpt, null);
		float advance = (float) Point2D.distance(0.0f, 0.0f, dpt.getX(), dpt.getY());
		PdfGlyph g = new PdfGlyph(x, toPixels(y + layoutRect.getHeight()), w, h, width1, fontSize, angle, point,
				advance, isFixedPitch, charToDraw, drawUnicode, f, simpleString, c, clipBounds, absoluteBounds,
				GeomUtil.toIntRect(layoutRect), pageNumber, ++nextIndex);

		textRuns.add(g);
	}

	/**
	 * Each page starts from the restored context. The first page seen while canvasBounds is null
	 * becomes the canvas, and its zoom comes from output.measureText. A zoom of 0 is replaced by
	 * that value, which then holds for every later page.
	 */
	private void renderPageRange(int startIx, PDPage[] pages, ConversionParams.OCRMode ocrMode, float zoom,
			Rectangle[] boundsArray) {
		Rectangle canvasBounds = boundsArray[0];
		for (int i = startIx; i < pages.length; ++i) {
			context.restoreState();

			PageViewport pi = document.getPageInfo(i);
			float pageZoom = zoom;
			Rectangle pageBounds = pi.bounds;
			if (null == canvasBounds) {
				canvasBounds = pageBounds;
				pageZoom = output.measureText(pageBounds, params);
			}
			if (zoom == 0.0f) {
				zoom = pageZoom;
			}

			baseTransform = context.getTransform();
			inverseTransform = context.getTransform();

			zoomY = zoom;
			this.zoom = zoom;
			pageScaleX = 1.0f;
			pageScaleY = 1.0f;
			// Identity test: only the page whose bounds became the canvas keeps scale 1. Other
			// pages are stretched to the canvas, so a 306-wide page on a 612-wide canvas gets
			// pageScaleX 2.
			if (canvasBounds != pageBounds) {
				pageScaleX = ((float) canvasBounds.width) / ((float) pageBounds.width);
				pageScaleY = ((float) canvasBounds.height) / ((float) pageBounds.height);
			}
			// The negative y scale and the translation by -maxY put the top of the page at y=0.
			// With page 0,0,612,792 and zoom 1, the point (0,792) maps to (0,0) and (0,0) maps to
			// (0,792).
			baseTransform.scale(zoom * pageScaleX, -zoom * pageScaleY);
			inverseTransform.scale(pageScaleX, -pageScaleY);

			baseTransform.translate(-pageBounds.getMinX(), -pageBounds.getMaxY());
			inverseTransform.translate(-pageBounds.getMinX(), -pageBounds.getMaxY());

			if (pi.rotation != 0) {
				// apply rotation
				double x = (pi.rotation != 90) && (pi.rotation != -270) ? pageBounds.getMaxX() : 0.0;
				double y = (pi.rotation != 270) && (pi.rotation != -90) ? pageBounds.getMaxY() : 0.0;

				this.baseTransform.translate(x, y);
				this.inverseTransform.translate(x, y);

				this.baseTransform.rotate(this.rotationAngle = Math.toRadians(-pi.rotation));
				this.inverseTransform.rotate(this.rotationAngle);

				context.setTransform(baseTransform);

				AffineTransform rotationXform = AffineTransform.getRotateInstance(-rotationAngle);

				rotationXform.translate(-x, -y);
				// The page bounds are turned back into the rotated frame so that the clip matches
				// the rotated transform.
				pageBounds = GeomUtil.transform(pageBounds, rotationXform);
			} else {
				rotationAngle = 0.0;
				context.setTransform(baseTransform);
			}

			rotationOffset = Math.toRadians(-pi.textRotation);

			try {
				// lastTransform keeps the forward transform. If it cannot be inverted, the
				// exception is swallowed and inverseTransform still refers to that same forward
				// transform.
				lastTransform = inverseTransform;
				inverseTransform = inverseTransform.createInverse();
			} catch (NoninvertibleTransformException ex) {
				// ignored
			}

			// Canvas mode clips to either the table bounds or the page minus its top and bottom
			// margins. For example, height 792 with 36-point margins gives height 720 starting 36
			// lower. The result is mapped back into page space for the clip.
			if (!isVectorOutput()) {
				Rectangle untxBounds = GeomUtil.transform(pageBounds, lastTransform);

				if (params.isUseTableBounds()) {
					untxBounds = GeomUtil.toIntRect(params.getTableBounds());
				} else {
					// apply the top and bottom margins
					untxBounds.height = (int) (untxBounds.height - (params.getTopMarginInPoints() + params
							.getBottomMarginInPoints()));
					untxBounds.y = (int) (untxBounds.y + params.getTopMarginInPoints());
				}
				pageBounds = GeomUtil.transform(untxBounds, inverseTransform);
			}

			context.clip(pageBounds);
			collectLinks();

			// A fresh interpreter is created for every page.
			CSDeviceBasedInterpreter ext = createRenderer();
			PDPage page = pages[i];
			CSContent contentStream = page.getContentStream();
			if (contentStream != null) {

				boolean processPage = true;
				// Skipping applies only to multi-page documents. notFirstPage is true only while a
				// page after the first is being interpreted.
				if (pages.length > 1) {
					if ((i == 0) && (ocrMode == ConversionParams.OCR_DISCARD_IMAGE)) {
						// skip the first page when the image is discarded
						processPage = false;
					} else if (i > 0 && (ocrMode == ConversionParams.NO_OCR)) {
						// skip the following pages when OCR is off
						processPage = false;
					}
				}
				notFirstPage = false;
				if (processPage) {
					notFirstPage = i > 0;
					ext.process(contentStream, page.getResources());
				}
			}
		}
		// Hands the canvas bounds back to the caller for the next pass.
		boundsArray[0] = canvasBounds;
	}

	private void emitStyledRuns() {
		TextBlockRenderer renderer = new TextBlockRenderer(this);
		List lines = renderer.getLines();

		// Emit a sorted copy of the lines.
		List sorted = new ArrayList(lines);
		Collections.sort(sorted, Bounded.BOUNDS_ORDER);
		for (Iterator itr = sorted.iterator(); itr.hasNext();) {
			Bounded order = (Bounded) itr.next();
			this.output.visitElement(order);
		}
	}

	private void finishLinks() {
		// finished is set before the lines are drawn; the link regions are cleared afterwards.
		finished = true;
		for (Iterator itl = lines.iterator(); itl.hasNext();) {
			StrokedLine line = (StrokedLine) itl.next();
			line.draw();
		}

		for (int idx = 0; idx < links.size(); ++idx) {
			Clearable anchor = (Clearable) links.get(idx);
			anchor.clear();
		}
	}

	private Font derivePlatformFont(PDFont drawFont, float fontSize) {
		// Each PDFont resolves to one size-1 Font, which is cached; every call only derives the
		// requested size from it.
		Font drawFont2 = (Font) derivedFontCache.get(drawFont);
		if (drawFont2 != null) {
			return drawFont2.deriveFont(fontSize);
		}
		String family = fontSubstitution.getName();
		int flags = 0;
		PDFontDescriptor descriptor = drawFont.getFontDescriptor();
		boolean fixedWidth = false;
		// Single-byte fonts whose non-zero widths span at most 1 unit count as fixed width: all
		// 600 qualifies, 600 and 602 does not. If every width is zero, Integer.MIN_VALUE -
		// Integer.MAX_VALUE wraps to 1, so the font also counts as fixed width.
		if (drawFont instanceof PDSingleByteFont) {
			int maxWidth = Integer.MIN_VALUE;
			int minWidth = Integer.MAX_VALUE;
			PDSingleByteFont sb = (PDSingleByteFont) drawFont;
			int[] widths = sb.getGlyphWidths();
			if ((widths != null) && (widths.length > 1)) {
				for (int ix = 0; ix < widths.length; ++ix) {
					int width = widths[ix];
					if (width == 0) {
						continue;
					}
					if (width > maxWidth) {
						maxWidth = width;
					}
					if (width < minWidth) {
						minWidth = width;
					}
				}
				if ((maxWidth - minWidth) <= 1) {
					fixedWidth = true;
				}
			}
		}
		if (descriptor.isFixedPitch() || fixedWidth) {
			family = "Courier New"; //$NON-NLS-1$
		}
		if (descriptor.isForceBold()) {
			flags |= 1; // Font.BOLD;
		}
		if (descriptor.isItalic()) {
			flags |= 2; // Font.ITALIC;
		}
		// Serif is tested after fixed pitch, so a serif descriptor overrides Courier New.
		if (descriptor.isSerif()) {
			family = "Times New Roman"; //$NON-NLS-1$
		}

		String fontFamily = null;
		String[] baseFonts = null;
		if (drawFont.getBaseFont() == null) {
			baseFonts = new String[] { drawFont.getFontName() };
		} else {
			baseFonts = new String[] { drawFont.getBaseFont().toString(), drawFont.getFontName() };
		}
		// The base font is tried first, then the font name, and the loop stops after the first
		// name that yields a family. A keyword match overrides an installed-family match from the
		// same name. Style keywords add to the flags, so "arial-bolditalic" gives Arial with flags
		// 3 (bold and italic).
		for (int i = 0; (fontFamily == null) && (i < baseFonts.length); ++i) {
			String fontBase = baseFonts[i].toLowerCase();
			String fontFamilyName = findFontFamily(fontBase);
			if (fontFamilyName != null) {
				fontFamily = fontFamilyName;
			}

			if (fontBase.indexOf("arial") != -1) { //$NON-NLS-1$
				fontFamily = "Arial"; //$NON-NLS-1$
			} else if (fontBase.indexOf("helvetica") != -1 && !descriptor.isSerif()) { //$NON-NLS-1$
				fontFamily = "Arial"; //$NON-NLS-1$
			} else if (fontBase.indexOf("courier") != -1) { //$NON-NLS-1$
				fontFamily = "Courier New"; //$NON-NLS-1$
			} else if (fontBase.indexOf("times") != -1) { //$NON-NLS-1$
				fontFamily = "Times New Roman"; //$NON-NLS-1$
			} else if (fontBase.indexOf("serif") != -1 && fontBase.indexOf("sans") == -1) { //$NON-NLS-1$ //$NON-NLS-2$
				fontFamily = "Times New Roman"; //$NON-NLS-1$
			} else if (fontBase.indexOf("symbol") != -1) { //$NON-NLS-1$
				fontFamily = "Symbol"; //$NON-NLS-1$
			} else if (fontBase.indexOf("sans") != -1) { //$NON-NLS-1$
				fontFamily = "MS Sans Serif"; //$NON-NLS-1$
			} else if (fontBase.indexOf("verdana") != -1) { //$NON-NLS-1$
				fontFamily = "Verdana"; //$NON-NLS-1$
			} else if (fontBase.indexOf("garamo") != -1) { //$NON-NLS-1$
				fontFamily = "Garamond"; //$NON-NLS-1$
			} else if (fontBase.indexOf("impact") != -1) { //$NON-NLS-1$
				fontFamily = "Impact"; //$NON-NLS-1$
			} else if (fontBase.indexOf("tahoma") != -1) { //$NON-NLS-1$
				fontFamily = "Tahoma"; //$NON-NLS-1$
			} else if (fontBase.indexOf("wingdings") != -1) { //$NON-NLS-1$
				fontFamily = "Wingdings"; //$NON-NLS-1$
			}

			if ((fontBase.indexOf("bold") != -1)) { //$NON-NLS-1$
				flags |= 1; // Font.BOLD;
			}
			if ((fontBase.indexOf("heavy") != -1)) { //$NON-NLS-1$
				flags |= 1; // Font.BOLD;
			}
			if ((fontBase.indexOf("black") != -1)) { //$NON-NLS-1$
				flags |= 1; // Font.BOLD;
			}
			if ((fontBase.indexOf("italic") != -1) || (fontBase.indexOf("oblique") != -1)) { //$NON-NLS-1$ //$NON-NLS-2$
				flags |= 2; // Font.ITALIC;
			}
		}
		if (fontFamily != null) {
			family = fontFamily;
		}
		Font ret = new Font(family, flags, 1);
		derivedFontCache.put(drawFont, ret);
		return ret.deriveFont(fontSize);
	}

	/**
	 * Canvas mode captures the state from the canvas; otherwise it is taken from the context.
	 */
	final TransformSource getRenderState() {
		TransformableGraphics tg = this.context;
		if (this.docRenderer != null) {
			tg = this.docRenderer;
		}
		TransformSource state = PageRenderer.captureState(tg);
		return state;
	}

	void setRenderState(TransformSource state) {
		TransformableGraphics tg = this.context;
		if (this.docRenderer != null) {
			tg = this.docRenderer;
		}
		PageRenderer.restoreState(tg, state);
	}

	/**
	 * Draws the glyphs in [runStart, end) as one string, using the colour, font, position and
	 * getIndex rotation of the first glyph. Height is the tallest clip box and width is the sum of
	 * the clip widths. The transform and clip are restored afterwards.
	 */
	private void drawRun(List runs, int runStart, int end) {
		if (runStart >= end) {
			return;
		}

		TextBuilder sb = new TextBuilder();
		int height = 0;
		int width = 0;

		for (int idx = runStart; idx < end; ++idx) {
			Glyph p = (Glyph) runs.get(idx);
			Rectangle r1 = p.getClipBounds();
			height = Math.max(height, r1.height);
			width += r1.width;
			sb.append(p.getSource());
		}
		Glyph pdf = (Glyph) runs.get(runStart);
		context.setForegroundColor(pdf.getColor());

		context.setFont(pdf.getFont());

		AffineTransform origTransform = new AffineTransform(context.getTransform());
		Shape clip = context.getClip();

		context.transform(baseTransform);

		Point2D p = pdf.getPosition();
		context.translate((float) p.getX(), (float) p.getY());
		// getIndex is used as a rotation in degrees, the same value canMerge and mergeRuns
		// compare.
		context.rotate((float) Math.toRadians(-pdf.getIndex()));
		if (!isVectorOutput()) {
			((PageCanvas) docRenderer).setBounds2D(new Rectangle(0, 0, width, height));
		}
		context.drawString(sb.toString(), 0.0f, 0.0f);

		context.setTransform(origTransform);
		context.setClip(clip);
	}

	private boolean canMerge(Point2D rotPoint, int rot, Glyph b1, Glyph pdf1) {
		int seq1 = b1.getStart();
		int seq1e = b1.getEnd();
		int seq2 = pdf1.getStart();
		int seq2e = pdf1.getEnd();

		// Glyphs qualify only when they follow each other in sequence (or share a start and extend
		// the end by one), share the getIndex value and colour, and use the identical font object.
		if ((((seq1 + 1 == seq2) || ((seq1e + 1 == seq2e) && (seq1 == seq2))) && (pdf1.getIndex() == b1.getIndex()))
				&& (pdf1.getColor().equals(b1.getColor())) && (pdf1.getFont() == b1.getFont())) {

			// Compare the positions in the rotated frame of the run.
			AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(rot), rotPoint.getX(),
					rotPoint.getY());
			// Both positions are rotated about the run's first point, so the gap is measured along
			// the run's own direction.
			Point2D end = transform.transform(b1.getPosition(), null);
			Point2D pdf1Pt = transform.transform(pdf1.getPosition(), null);
			float bl1 = (float) (end.getX() + b1.getBaseline());
			float start2 = (float) pdf1Pt.getX();
			// The gap must be at least -2 and the rows within 1. Gaps up to 4 join directly.
			// Larger gaps join only if they are below 0.9 of the wider space width, and then b1
			// gets a space inserted. With bl1 100: start 103 joins; start 108 with space width 10
			// joins with a space (8 is less than 9); start 112 breaks.
			if (start2 >= bl1 - 2.0f) {
				if (Math.abs(end.getY() - pdf1Pt.getY()) < 1.0) {
					if (start2 > bl1 + 4.0f) {
						if (start2 - bl1 < Math.max(pdf1.getSpaceWidth(), b1.getSpaceWidth()) * 0.9f) {
							// Append a space...
							if (!Utils.endsWith(b1.getSource(), ' ')) {
								b1.insertText(b1.getSource().length(), " ", start2 - bl1); //$NON-NLS-1$
							}
							return true;
						}
					} else {
						// close enough to continue the run
						return true;
					}
				}
			}
		}
		return false;

	}

	/**
	 * Sorts runs in place, then breaks it into runs between consecutive glyphs that canMerge
	 * rejects, drawing each run. The pivot and rotation come from the first glyph of the current
	 * run. An empty list draws nothing, and a single glyph is drawn as a run of one.
	 */
	void mergeRuns(List runs) {
		if (runs.size() == 0) {
			return;
		}
		Collections.sort(runs, new GlyphOrderComparator(this));

		int runStart = 0;
		int lastRot = -1;
		Point2D lastPoint = null;
		boolean newRun = true;
		Glyph b1 = (Glyph) runs.get(0);
		for (int i = 1; i < runs.size(); ++i) {
			if (newRun) {
				lastPoint = b1.getPosition();
				lastRot = b1.getIndex();
				newRun = false;
			}
			Glyph pdf1 = (Glyph) runs.get(i);
			if (!canMerge(lastPoint, lastRot, b1, pdf1)) {
				drawRun(runs, runStart, i);
				runStart = i;
				newRun = true;
			}
			b1 = pdf1;
		}
		drawRun(runs, runStart, runs.size());
	}

}
