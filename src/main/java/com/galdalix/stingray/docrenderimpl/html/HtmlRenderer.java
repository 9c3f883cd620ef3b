/*
 * Writes a document as one XHTML file, keeping the page layout with absolutely positioned divs,
 * spans, links and images. writeTo must run first: it finds the image directory and opens the
 * writer factory. A factory of XhtmlWriter states (pushState/popState) lets head content go
 * through headWriter while body markup goes through currentWriter. Because of this, CSS rules made
 * while drawing land in the head's open style element. Repeated styles are shared through
 * generated "css-gen<n>" classes. close() ends the body, then the style element and head, then
 * pops back to close the html element.
 */
package com.galdalix.stingray.docrenderimpl.html;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.common.io.XMLWriterWrapper;
import com.galdalix.common.util.FileUtils;
import com.galdalix.stingray.docrender.BaseRenderer;
import com.galdalix.stingray.docrender.DocRenderException;
import com.galdalix.stingray.docrender.FontWithMetrics;
import com.galdalix.stingray.docrender.OutputSink;
import com.galdalix.stingray.docrender.PageOutputFiles;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.stingray.docrender.TransformedBounds;
import com.galdalix.stingray.styledtext.Anchor;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Renders document into a single XHTML compatible HTML file. Text will be styled
 * closely to the document and the document's page structure will be preserved. 
 * Images will be extracted into a sub-directory.
 * 
 */
public class HtmlRenderer extends BaseRenderer {

	@Override
	public final void writeTo(OutputSink out) {
		// Only PageOutputFiles sinks are handled; any other sink throws
		// UnsupportedOperationException.
		if (out instanceof PageOutputFiles) {
			File outputFile = ((PageOutputFiles) out).getOutputFile();
			// The image directory is found before the output is opened so writeImage can place
			// files there; close() deletes it again if nothing was written.
			imageDir = FileUtils.getOrCreateSibling(outputFile, "_images", "img-gen");

			openOutput(outputFile);
			// writerFactory exists only after openOutput, so indentation can only be disabled
			// after that call.
			writerFactory.disableIndentation();
		} else {
			throw new UnsupportedOperationException("pending streaming implementation");
		}
	}

	@Override
	public void open() {
		// Requires writeTo to have set writerFactory; the root wrapper writes the document start
		// before the head state is pushed.
		currentWriter = (XhtmlWriter) writerFactory.getWrapper();
		currentWriter.printTagSuffix().printOpenTagDepth();

		headWriter = currentWriter = createHeadWriter();
		currentWriter.writeStartElement("head");

		// Title is only required tag to make a valid HTML document
		currentWriter.writeStartElement("title");
		currentWriter.writeText(context.creatorInfo.getTitle());
		currentWriter.writeEndElement("title");

		currentWriter.writeFavicon().writeContentTypeMeta().
				writeMeta("generator", context.creatorInfo.getGenerator()).
				writeMeta("author", context.creatorInfo.getAuthor()).
				writeMeta("description", context.creatorInfo.getSubject()).
				writeMeta("keywords", context.creatorInfo.getKeywords());

		Calendar modDate = context.creatorInfo.getModifyDate();
		if (modDate != null) {
			// The revised meta is written only when a modify date is present, formatted as an XSD
			// dateTime.
			currentWriter.writeMeta("revised", XhtmlWriter.formatXsdDateTime(modDate));
		}
		headWriter = currentWriter;

		// Leaves the head's style element open, so registerCssClass can keep appending rules to it
		// while the body is written.
		writeDefaultStyles();

		// A second pushed state holds the body markup, separate from the head state that still has
		// its style element open.
		currentWriter = createHeadWriter();
		currentWriter.writeStartElement("body");
		currentWriter.openDivById("content");

	}

	@Override
	public final void close() throws IOException {
		// Order matters: content div and body are ended first, then the head's style and head
		// elements through headWriter, then states are popped.
		currentWriter.endDiv("content");
		finishContent();

		currentWriter.writeEndElement("body");

		headWriter.setIndentLevel(1);
		headWriter.writeIndent();
		// Ends the style element left open by writeDefaultStyles.
		headWriter.writeEndElement("cached style");

		headWriter.writeEndElement("head");

		// Two pops match the two pushState calls in open(); the writer from the second pop closes
		// the html element.
		createBodyWriter();
		currentWriter = createBodyWriter();
		currentWriter.closeHtml();

		writerFactory.close();

		FileUtils.deleteIfEmpty(imageDir);
	}

	@Override
	public final void drawText(String text, float size, float options) {}

	@Override
	public final boolean isPageDone(int flags) {
		boolean done = true;
		if (done && (flags & 1) != 0) {
			done = done && isImageDirMissing();
		}
		if (done && (flags & 2) != 0) {

		}

		return true;
	}

	@Override
	public final void fillRect(int originX, int left, int top, int right, int bottom, Color color) {

		Rectangle bounds = new Rectangle(Math.min(left, right), Math.min(top, bottom), Math.abs(right - left),
				Math.abs(bottom - top));
		// Only a line continues here, meaning a zero width or zero height.
		if (left != right && top != bottom) {
			return;
		}
		// Passes right and bottom as exclusive edges (max + 1), unfilled; e.g. a vertical line
		// left=right=10, top=5, bottom=40 becomes fillRectOpt(..., 10, 5, 11, 41, ...).
		fillRectOpt(originX, bounds.x, bounds.y, Math.max(left, right) + 1, Math.max(top, bottom) + 1, color, false);
	}

	/**
	 * Renders a rectangle primitive as a positioned div; a collapsed side is
	 * drawn as a left or top border line.
	 *
	 * @param color rectangle color
	 * @param filled true if rectangle is filled
	 */
	@Override
	public final void fillRectOpt(int originX, int left, int top, int right, int bottom, Color color,
			boolean filled) {
		// Prevent rectangles with negative dimensions
		right = right - left - 2;
		// right and bottom now hold width and height less 2pt for a 1pt border on each side; e.g.
		// (10,5,11,41) gives -1 and 34.
		bottom = bottom - top - 2;
		if (right < -1 || bottom < -1) return;

		currentWriter.openDiv().addClass("img");
		// A side of 0 or -1 becomes a single border line, 2pt thick for 0 and 1pt for -1; e.g.
		// width -1 gives a 1pt left border, width 1 and height 36.
		if (right < 1 || bottom < 1) {
			if (right < 1) {
				addInlineStyle("border-left:" + (right == 0 ? "2pt " : "1pt ") + XhtmlWriter.hexCode(color.getRGB()) +
						" solid");
				right = 1;
				bottom += 2;
			} else if (bottom < 1) {
				addInlineStyle("border-top:" + (bottom == 0 ? "2pt " : "1pt ") + XhtmlWriter.hexCode(color.getRGB()) +
						" solid");
				bottom = 1;
				right += 2;
			}
		} else {
			// Full rectangles get a 1pt border, plus a background of the same color when filled.
			addInlineStyle((filled ? "background-color:" + XhtmlWriter.hexCode(color.getRGB()) + ";" : "") + "border:1pt " +
					XhtmlWriter.hexCode(color.getRGB()) + " solid");
		}
		addInlineStyle("width:" + right + "pt;height:" + bottom + "pt");
		// Writes the "img" class and the generated classes, then the position, with a non-breaking
		// space so the div is not empty.
		currentWriter.writeClassAttribute().addPosition(left, top).writeStyleAttribute().writeNonBreakingSpace();
		currentWriter.endDiv("rect");
	}

	@Override
	public final void drawEmbeddedImage(int originX, TransformedBounds clip, BufferedImage image, String format, byte[] data,
			Anchor anchor) throws IOException {
		// The image is transformed to the clip before writing; the clip's reserved value is passed
		// as the z-index.
		image = ImageUtils.transform(image, clip.getBounds(), clip.getClipBounds(), clip.getRotation(), clip.isFlipX(), clip.isFlipY());
		writeImage(originX, clip.getClipBounds(), image, format, clip.getReserved(), anchor);
	}

	private final void writeImage(int originX, Rectangle dest, BufferedImage image, String format, int z_index, Anchor anchor)
			throws IOException {
		if (isImageDirMissing()) {
			return;
		}
		// The file name is indexed by originX inside the image directory.
		File file = FileUtils.createIndexedFile(imageDir, imageNamePrefix, format, originX);
		if (!format.equalsIgnoreCase("PNG")) {
			// PNGs are supported by browsers
			throw new UnsupportedOperationException();
		}
		context.writeImage(file, format, image);
		// Position is queued before an anchor opens, so when anchored it lands on the absolutely
		// positioned a.img; otherwise it lands on the img.
		currentWriter.addPosition(dest.x, dest.y);

		final boolean isAnchored = (anchor != null);
		if (isAnchored) {
			currentWriter.openAnchor(anchor).writeAttribute("class", "img");
			currentWriter.writeStyleAttribute();
		}
		currentWriter.writeEmptyElement("img");
		// src is only the directory name and file name, so it resolves relative to the HTML page's
		// location.
		String src = imageDir.getName() + '/' + file.getName();
		currentWriter.writeAttribute("src", src);
		if (z_index != 0) {
			currentWriter.addStyle("z-index", z_index + "");
		}
		// TYPE_INT_RGB has no alpha, so a plain img is enough. Other types get class "alpha",
		// which the IE stylesheet hides, and an IE-only div draws the same src through
		// AlphaImageLoader, scaled to dest.
		if (image.getType() == BufferedImage.TYPE_INT_RGB) {
			currentWriter.writeStyleAttribute();
		} else {
			currentWriter.writeAttribute("class", "alpha");
			currentWriter.writeStyleAttribute().setIndentLevel(isAnchored ? 4 : 3);
			currentWriter.openIe7Conditional();
			currentWriter.openDiv().writeAttribute("class", "img");
			currentWriter.addSize(dest.width, dest.height);
			// When anchored, the anchor already carries the position, so the filter div is not
			// positioned again.
			if (!isAnchored) {
				currentWriter.addPosition(dest.x, dest.y);
			}
			if (z_index != 0) {
				currentWriter.addStyle("z-index", z_index + "");
			}
			currentWriter.addStyle("filter", "progid:DXImageTransform.Microsoft.AlphaImageLoader(" + "src='" + src +
					"',sizingMethod='scale')").writeStyleAttribute().writeNonBreakingSpace();
			currentWriter.endDiv("filter").closeConditional();
		}
		if (isAnchored) {
			currentWriter.endAnchor("img");
		}
	}

	@Override
	public void drawAnchored(Rectangle bounds, Anchor anchor) {
		// Makes a clickable area with no image: an anchor positioned at bounds, holding a div of
		// that size with a non-breaking space.
		currentWriter.openAnchor(anchor).writeAttribute("class", "img");
		currentWriter.addPosition(bounds.x, bounds.y).writeStyleAttribute().openDiv().
				addSize(bounds.width, bounds.height).writeNonBreakingSpace();
		currentWriter.endDiv("stint").endAnchor("empty");
	}

	@Override
	public final void drawRect(Rectangle bounds) {
		// Page ids start at page1; the div stays open and beginPage() ends it.
		currentWriter.openDivById("page" + (context.pageIndex + 1)).addClass("page");
		addInlineStyle("width:" + context.pageWidth + "pt;height:" + context.pageHeight + "pt");
		currentWriter.writeClassAttribute();
	}

	@Override
	public final void fillRect(Rectangle bounds, int x, int width) {
		// The block bounds are kept because drawBorder positions relative to them; this must
		// come first.
		currentWriter.openDiv().addSize(bounds.width, bounds.height).addPosition(bounds.x, bounds.y).writeStyleAttribute();
		pageBounds = bounds;
	}

	@Override
	public final void drawBorder(Rectangle bounds, int x, int width) {
		// The top offset is taken relative to the block saved by fillRect; e.g. x=300 with
		// pageBounds.y=120 gives top 180. pageBounds must already be set.
		currentWriter.openDiv().addPosition(bounds.x, x - pageBounds.y).writeStyleAttribute();
	}

	// Opens a span styled with the given font; it is closed by endPage()
	@Override
	public void drawText(String text, float size, int shift) {
		currentWriter.openSpan();
		// text is used as the font family; the rule's top is shift minus size, so shift 12 with
		// size 10 gives top:2pt.
		addFontStyle(text, toPixels(size), shift);
		currentWriter.writeClassAttribute();
	}

	@Override
	public final void drawRun(int originX, CharSequence text, FontWithMetrics font, Anchor anchor) {
		if (anchor == null) {
			currentWriter.openSpan();
		} else {
			currentWriter.openAnchor(anchor);
		}

		addTextStyle(font);
		currentWriter.writeClassAttribute().writeText(text.toString());

		// Closes whichever element was opened, span or anchor.
		currentWriter.writeEndElement("length element");
	}

	@Override
	public void endPage() {
		currentWriter.endSpan("font");
	}

	@Override
	public final void flushPage() {
		currentWriter.endDiv("run");
	}

	@Override
	public final void reset() {
		currentWriter.endDiv("block");
	}

	@Override
	public final void beginPage() {
		currentWriter.endDiv("page");
	}

	void openOutput(File outputFile) {
		try {
			writerFactory = XhtmlWriter.createXhtmlFactory(new FileOutputStream(outputFile));
		} catch (FileNotFoundException ex) {
			// A missing or unwritable output file is rethrown wrapped in DocRenderException.
			throw new DocRenderException(ex);
		}
	}

	private boolean isImageDirMissing() {
		return imageDir == null;
	}

	@Override
	public final RenderOptions getStepResult() {
		return imageSizeFormat;
	}

	private static final RenderOptions imageSizeFormat = new RenderOptions(new String[] {"ImageSize"});

	XMLWriterWrapper.Factory writerFactory;

	private static final String imageNamePrefix = "img-gen";
	/**
	 * Descendant selectors, so font rules apply to spans and links nested in the styled span.
	 */
	private static final CharSequence[] fontSelectors = {" span", " a"};
	/**
	 * Used when only prefixes are given, so each prefix still gets one selector.
	 */
	private static final CharSequence[] emptySelectors = {""};

	private File imageDir;

	private XhtmlWriter currentWriter;
	private XhtmlWriter headWriter;
	private Rectangle pageBounds;
	/**
	 * Holds each distinct style string; position plus one is its css-gen class number.
	 */
	private ArrayList cssClasses = new ArrayList();

	private void writeDefaultStyles() {
		// Extra CSS for IE before version 7
		headWriter.setIndentLevel(1);
		// IE hides alpha PNG imgs, since the filter div from writeImage draws them instead.
		headWriter.openIe7Conditional();
		{
			headWriter.writeStartElement("style");
			headWriter.writeRaw("div.page img.alpha{display:none}");
			headWriter.writeEndElement("conditional style");
		}
		headWriter.closeConditional();

		// This style element stays open until close().
		headWriter.writeStartElement("style");
		headWriter.setIndentLevel(2);
		writeCssRule("html,body,div{margin:0;padding:0}");
		writeCssRule("img,body,html{border:0}");
		writeCssRule("a{font-size:1pt;color:black;text-decoration:none}");
		writeCssRule("body{background-color:#666}");
		writeCssRule("div.page{background-color:white;margin:5pt auto;z-index:0;overflow:hidden}");
		writeCssRule("div.page div div{width:120%}");
		writeCssRule("div#content{margin:10pt auto}");
		writeCssRule("div.page,div.page span,div.page a,div.page a div,div.page a img{position:relative}");
		// Elements inside a page are absolute, placed against the relative page div.
		writeCssRule("div.page div,div.page img,div.page a.img{position:absolute}");
		writeCssRule("div.page img,div.page div.img{z-index:-1}");
		writeCssRule("div.page span span,div.page span a{white-space:pre;float:left}");
	}

	private void finishContent() {}

	private void addFontStyle(String fontFamilyName, int fontSize, int top) {
		addClassStyle("font-family:" + fontFamilyName + ";font-size:" + fontSize + "pt;top:" + (top - fontSize) + "pt",
				fontSelectors);
	}

	private void addTextStyle(FontWithMetrics font) {
		String styles = "";

		if (font.isBold()) styles += ";font-weight:bold";
		if (font.isItalic()) styles += ";font-style:italic";
		if (font.hasBoldBit()) styles += ";text-decoration:underline";

		// substring(1) drops the leading ';'; nothing is added if no style was appended.
		if (styles.length() > 1) addInlineStyle(styles.substring(1));

		styles = "";
		Color color = font.getColor();
		if (!color.equals(Color.BLACK)) styles += ";color:" + XhtmlWriter.hexCode(color.getRGB());

		// Alpha 0–255 is scaled to a 0–100 percentage before toPixels turns it into an int.
		int opacity = toPixels(color.getAlpha() / 2.55f);
		// Opacity is written as a CSS fraction and as an IE filter percentage; e.g. 50 gives
		// opacity:0.5;filter:alpha(opacity=50).
		if (opacity != 100) styles += ";opacity:" + (opacity / 100.0) + ";filter:alpha(opacity=" + opacity + ")";

		if (styles.length() > 1) addInlineStyle(styles.substring(1));
	}

	private void addInlineStyle(CharSequence styles) {
		registerCssClass(null, styles, null);
	}

	private void addClassStyle(CharSequence styles, CharSequence[] selectors) {
		registerCssClass(null, styles, selectors);
	}

	// Reuses the generated class for identical styles, writing a new rule the first time
	private void registerCssClass(CharSequence[] prefixes, CharSequence styles, CharSequence[] selectors) {
		// indexOf gives -1 when absent, so id is 0 for a new style and 1-based otherwise.
		int id = cssClasses.indexOf(styles) + 1;
		if (id == 0) {
			cssClasses.add(styles);
			id = cssClasses.size();
			boolean hasPrefixes = !(prefixes == null || prefixes.length == 0);
			boolean hasSelectors = !(selectors == null || selectors.length == 0);
			if (!hasPrefixes && !hasSelectors) {
				// Plain styles become a single class rule such as ".css-gen3{...}".
				writeCssRule(".css-gen" + id + "{" + styles + "}");
			} else {
				String selectorsBuff = "";
				if (!hasSelectors) {
					selectors = emptySelectors;
				}
				for (int i = 0; i < selectors.length; i++) {
					if (!hasPrefixes) {
						selectorsBuff += ", .css-gen" + id + (selectors[i]);
					} else {
						for (int j = 0; j < prefixes.length; j++) {
							selectorsBuff += "," + prefixes[j] + ".css-gen" + id + (selectors[i]);
						}
					}
				}
				// Each selector was added with a leading ", ", cut here; e.g. fontSelectors with
				// id 3 give ".css-gen3 span, .css-gen3 a{...}".
				writeCssRule(selectorsBuff.substring(2) + "{" + styles + "}");
			}
		}
		// The class is added to the current element whether the rule is new or reused.
		currentWriter.addClass("css-gen" + id);
	}

	private void writeCssRule(String css) {
		// Rules always go through headWriter, so they land in the head's open style element
		// whatever currentWriter is.
		headWriter.writeIndent();
		headWriter.writeRaw(css);
	}

	private XhtmlWriter createHeadWriter() {
		return (XhtmlWriter) writerFactory.pushState();
	}

	private XhtmlWriter createBodyWriter() {
		return (XhtmlWriter) writerFactory.popState();
	}
}
