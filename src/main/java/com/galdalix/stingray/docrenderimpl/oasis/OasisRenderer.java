/*
 * Renders pages into an OpenDocument text package. Shapes, pictures and text frames become draw
 * and text elements anchored to page numbers, and the styles they need are generated on demand and
 * cached. writeTo attaches the output sink. open then writes mimetype, meta.xml and settings.xml
 * and begins content.xml. For each page, drawRect advances the page number, the drawing methods
 * add shapes and pictures, and fillRect, drawBorder, drawRun, flushPage and reset build text
 * frames line by line. close must come last: it finishes content.xml, writes styles.xml from the
 * collected page rectangles, writes the manifest and zips everything.
 */
package com.galdalix.stingray.docrenderimpl.oasis;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.common.io.ZipFileCollector;
import com.galdalix.stingray.docrender.BaseRenderer;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.DocRenderException;
import com.galdalix.stingray.docrender.FontWithMetrics;
import com.galdalix.stingray.docrender.OutputSink;
import com.galdalix.stingray.docrender.PageRenderer;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.stingray.docrender.TransformedBounds;
import com.galdalix.stingray.styledtext.Anchor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javolution.text.TextBuilder;
import javolution.util.FastMap;

/**
 * Per-document collections are created in the constructor. The per-line fields at the end of the
 * class are filled by fillRect, drawBorder and drawRun for flushPage to read.
 */
public class OasisRenderer extends BaseRenderer
{
	/**
	 * This is 0 before the first drawRect. drawRect increments it after recording the page style,
	 * so shapes drawn after the first drawRect carry anchor-page-number 1, then 2, and so on.
	 */
	private int pageNumber;
	/**
	 * These substitute font names serve only text measurement and are keyed by the lowercased
	 * Font.getName(). measureText uses the bold map for bold fonts, so a bold "nil" font is
	 * measured as Bodoni MT Black and a plain one as Arial Unicode MS.
	 */
	private FastMap plainFontNames;
	private FastMap boldFontNames;

    /**
     * Sets up the font maps and the empty style and picture collections; the output target is
     * attached later by writeTo.
     */
    public OasisRenderer()
    {
    	pageNumber = 0;
    	plainFontNames = new FastMap();
    	plainFontNames.put("helvetica", "Arial");
    	plainFontNames.put("swiss", "Arial");
    	plainFontNames.put("tech", "Arial");
    	plainFontNames.put("nil", "Arial Unicode MS");
    	plainFontNames.put("decor", "Arial Unicode MS");
    	plainFontNames.put("bidi", "Arial Unicode MS");
    	plainFontNames.put("script", "Comic Sans MS");
    	boldFontNames = new FastMap();
    	boldFontNames.put("helvetica", "Arial");
    	boldFontNames.put("swiss", "Arial");
    	boldFontNames.put("tech", "Arial");
    	boldFontNames.put("nil", "Bodoni MT Black");
    	boldFontNames.put("decor", "Bodoni MT Black");
    	boldFontNames.put("bidi", "Bodoni MT Black");
    	boldFontNames.put("script", "Comic Sans MS");
    	pictureFiles = new ArrayList();
    	paragraphStyleNames = new ArrayList();
    	paragraphStyles = new FastMap();
    	styleCache = new FastMap();
    }

    @Override
    public final void writeTo(OutputSink outputSink)
    {
        // The zip collector wraps the sink's stream at index 0. Every part is collected in it as a
        // temp file and only packed in close.
        outputDir = new ZipFileCollector(outputSink.openStream(0));
        pageNumber = 0;
    }

    @Override
    public void open()
    {
        // This is the first file created for the package; open must follow writeTo because every
        // part goes into outputDir.
        writeFile("mimetype", "application/vnd.oasis.opendocument.text");
        writeMeta();
        writeSettings();
        // writeContent leaves content.xml open, and everything drawn afterwards is appended to it
        // until close.
        writeContent();
    }

    @Override
    public final void close()
        throws IOException
    {
        // closeContent must run first, because it ends the automatic styles that generated styles
        // kept appending to. styles.xml can only be written now, after drawRect has collected
        // every page rectangle into paragraphStyles.
        closeContent();
        writeStyles();
        writeManifest();
        // Packing happens only after every part and picture has been written to its temp file.
        outputDir.writeZip();
    }
    @Override
    public final boolean isPageDone(int number)
	{
		// Pages are never held back; every page counts as finished.
		return true;
	}
    
    /**
     * Nothing happens here; the per-page bookkeeping is done in drawRect.
     */
    @Override
    public final void beginPage()
    {
    }

    /**
     * Draws the coordinates as one stroked line from (x1,y1) to (x2,y2) with an unfilled graphic
     * style, not as a filled area. The name and the z-index use the same objectCounter value,
     * which is incremented afterwards. Coordinates pass through toInches, so x1 = 144 becomes
     * "2.0in".
     */
    @Override
    public final void fillRect(int i, int x1, int y1, int x2, int y2, Color color)
    {
        contentWriter
        	.startDraw("line")
        	.writeDrawAttribute("style-name", graphicStyle(color, false))
        	.writeDrawAttribute("name", "Line" + objectCounter)
        	.writeTextAttribute("anchor-type", "page")
        	.writeTextAttribute("anchor-page-number", pageNumber + "")
        	.writeSvgAttribute("x1", toInches(x1))
        	.writeSvgAttribute("x2", toInches(x2))
        	.writeSvgAttribute("y1", toInches(y1))
        	.writeSvgAttribute("y2", toInches(y2))
        	.writeDrawAttribute("z-index", objectCounter++ + "")
        	.endDraw("line");
    }

    /**
     * Size is derived from the edges: left 72 and right 216 give width toInches(144) = "2.0in".
     * filled selects a solid fill with no stroke; otherwise only the outline is drawn. The
     * rectangle holds a text:p element and, like every shape, is anchored to the current
     * pageNumber.
     */
    @Override
    public final void fillRectOpt(int i, int left, int top, int right, int bottom, Color color, boolean filled)
    {
        contentWriter
        	.startDraw("rect")
        	.writeTextAttribute("anchor-type", "page")
        	.writeTextAttribute("anchor-page-number", pageNumber + "")
        	.writeDrawAttribute("style-name", graphicStyle(color, filled))
        	.writeDrawAttribute("name", "Rectangle" + objectCounter)
        	.writeDrawAttribute("z-index", objectCounter++ + "")
        	.writeSvgAttribute("x", toInches(left))
        	.writeSvgAttribute("y", toInches(top))
        	.writeSvgAttribute("width", toInches(right - left))
        	.writeSvgAttribute("height", toInches(bottom - top))
        	.startText("p")
        	.endText("p")
        	.endDraw("rect");
    }

    /**
     * Rotates and clips the bitmap with ImageUtils.transform and re-encodes it in the given
     * format. The result is stored as Pictures/img<index>.<format>, so index determines the file
     * name. The path is recorded for the manifest, and the frame is placed and sized by the clip
     * bounds rather than the full bounds.
     */
    @Override
    public final void drawEmbeddedImage(int index, TransformedBounds transformedbounds, BufferedImage bufferedimage, String format, byte imageData[], Anchor anchor)
        throws IOException
    {
        Rectangle rectangle = transformedbounds.getBounds();
        Rectangle clipBounds = transformedbounds.getClipBounds();
        BufferedImage transformedImage = ImageUtils.transform(bufferedimage, rectangle, clipBounds, transformedbounds.getRotation(), false, false);
        byte encoded[] = context.encodeImage(format, transformedImage);
        String path = "Pictures/img" + index + "." + format;
        // The finally block closes the stream even when write throws; the IOException then
        // propagates to the caller.
        FileOutputStream fileoutputstream = new FileOutputStream(outputDir.getOrCreateTempFile(path));
        try
        {
            fileoutputstream.write(encoded);
        }
        finally
        {
            fileoutputstream.close();
        }
        // The path is recorded only after the bytes are written, so a failed write leaves no
        // manifest entry.
        pictureFiles.add(path);
        // A hyperlink wraps the frame. A name reference gets a leading "#", so a value of "intro"
        // becomes "#intro"; other anchor types use the value as is.
        if(anchor != null)
            contentWriter
            	.startDraw("a")
            	.writeXlinkAttribute("type", "simple")
            	.writeXlinkAttribute("href", (anchor.getType() != Anchor.NAME_REFERENCE ? "" : "#") + anchor.getValue());
        // Unlike the other shapes, the image's name uses a pre-incremented objectCounter, and its
        // z-index comes from transformedbounds.getReserved() rather than from the counter.
        contentWriter.startDraw("frame")
        	.writeDrawAttribute("style-name", frameStyle(transformedbounds))
        	.writeDrawAttribute("name", "Image" + ++objectCounter)
        	.writeTextAttribute("anchor-type", "page")
        	.writeTextAttribute("anchor-page-number", pageNumber + "")
        	.writeSvgAttribute("x", toInches(clipBounds.x) + "")
        	.writeSvgAttribute("y", toInches(clipBounds.y) + "")
        	.writeSvgAttribute("width", toInches(clipBounds.width) + "")
        	.writeSvgAttribute("height", toInches(clipBounds.height) + "")
        	.writeDrawAttribute("z-index", transformedbounds.getReserved() + "");

        // The image links the stored package path with show embed and actuate onLoad.
        contentWriter.startDraw("image")
        	.writeXlinkAttribute("href", path)
        	.writeXlinkAttribute("type", "simple")
        	.writeXlinkAttribute("show", "embed")
        	.writeXlinkAttribute("actuate", "onLoad")
        	.endDraw("frame");
        contentWriter.endDraw("frame");
        // The link is closed after the frame, so it encloses the whole picture.
        if(anchor != null)
            contentWriter.endDraw("a");
    }

    @Override
    public void drawAnchored(Rectangle rectangle, Anchor anchor)
    {
        // Only NAME anchors become text:bookmark elements at the current position; other anchor
        // types and the rectangle are ignored here.
        if(anchor.getType() == Anchor.NAME)
            contentWriter
            	.startText("bookmark")
            	.writeTextAttribute("name", anchor.getValue())
            	.endText("bookmark");
    }

    // Points to inches, truncated to three decimals.
    private static CharSequence toInches(int points)
    {
        // Integer math truncates toward zero before the float division. For example, 100 points
        // gives 100000/72 = 1388, then 1388/1000F = "1.388in", and -100 gives "-1.388in". Values
        // above about 2.1 million points overflow the multiplication.
        return points * 1000 / 72 / 1000F + "in";
    }

    /**
     * Starts a page from its rectangle. It records the page's style label for closeContent, one
     * entry per call even when the style is reused, restarts object numbering at 1 and then
     * increments pageNumber. Because the style lookup runs before the increment, the first page
     * sees pageNumber 0.
     */
    @Override
    public final void drawRect(Rectangle rectangle)
    {
        paragraphStyleNames.add(rectParagraphStyle(rectangle));
        objectCounter = 1;
        pageNumber++;
    }

    @Override
    public final void fillRect(Rectangle rectangle, int align, int j)
    {
        // Bounds and alignment are kept for flushPage. The frame and text-box are written only in
        // formatted mode. reset() ends both only in formatted mode.
        this.frameBounds = rectangle;
        this.textAlign = align;
        if(isFormatted())
        {
            // The frame uses the fixed style FR from writeAutomaticStyles and is positioned
            // absolutely on the current page.
            contentWriter
            	.startDraw("frame")
            	.writeDrawAttribute("style-name", "FR")
            	.writeDrawAttribute("name", "Frame" + objectCounter)
            	.writeDrawAttribute("z-index", objectCounter++ + "")
            	.writeTextAttribute("anchor-type", "page")
            	.writeTextAttribute("anchor-page-number", pageNumber + "")
            	.writeSvgAttribute("x", toInches(rectangle.x))
            	.writeSvgAttribute("y", toInches(rectangle.y))
            	.writeSvgAttribute("width", toInches(rectangle.width))
            	.writeSvgAttribute("height", toInches(rectangle.height));
            contentWriter.startDraw("text-box");
        }
    }

    /**
     * Begins one line of text: textBounds is set and the running width and character count are
     * reset. currentWriter then switches to a child named "text", so drawRun output collects there
     * while flushPage writes the enclosing paragraph on contentWriter. Each call must be paired
     * with flushPage, whose exitChild pops this child.
     */
    @Override
    public final void drawBorder(Rectangle rectangle, int i, int j)
    {
        this.textBounds = rectangle;
        this.textWidth = 0.0F;
        this.charCount = 0;
        enterChild("text");
    }

    /**
     * Adds a run to the current line, adding its width, measured with substitute fonts, to
     * textWidth for flushPage's scale. In formatted mode the run gets an outer span with a cached
     * font, size and colour style and, if it is not plain, an inner span with one of the fixed T
     * styles. Unformatted output is bare text.
     */
    @Override
    public final void drawRun(int i, CharSequence charsequence, FontWithMetrics fontwithmetrics, Anchor anchor)
    {
        Font font = fontwithmetrics.getFont();
        // scaleFont returns the size unchanged, so the font is only rederived at its own size.
        font = font.deriveFont(scaleFont(fontwithmetrics.getSize()));
        float width = measureText(font, charsequence);
        textWidth += width;
        charCount += charsequence.length();
        boolean hasAnchor = anchor != null;
        boolean styled = !fontwithmetrics.isPlain();
        if(isFormatted())
        {
            currentWriter
            	.startText("span")
            	.writeTextAttribute("style-name", textStyle(font, fontwithmetrics.getColor()));
            if(styled)
            {
                // Suffixes are appended in the fixed order Bold, Italic, Underline, matching the
                // names defined in writeAutomaticStyles; bold plus hasBoldBit gives
                // "TBoldUnderline".
                TextBuilder textbuilder = TextBuilder.newInstance();
                if(fontwithmetrics.isBold())
                    textbuilder.append("Bold");
                if(fontwithmetrics.isItalic())
                    textbuilder.append("Italic");
                if(fontwithmetrics.hasBoldBit())
                    textbuilder.append("Underline");
                currentWriter
                .startText("span")
                .writeTextAttribute("style-name", "T" + textbuilder);
                TextBuilder.recycle(textbuilder);
            }
        }
        // The anchor markup goes just before the text, and printOpenTagDepth follows the text only
        // in that case.
        if(hasAnchor)
            currentWriter.writeAnchor(anchor);
        currentWriter.writeText(charsequence.toString());
        if(hasAnchor)
            currentWriter.printOpenTagDepth();
        // Spans are closed innermost first, the reverse of the order they were opened.
        if(isFormatted())
        {
            if(styled)
                currentWriter.endText("style span");
            currentWriter.endText("font span");
        }
    }

    /**
     * Ends the line begun by drawBorder. It chooses the indent and horizontal scale, starts a
     * text:p with a cached paragraph style on contentWriter, pops the text child and closes the
     * paragraph.
     */
    @Override
    public final void flushPage()
    {
        int indent = 0;
        // Alignments 1, 3 and 4 set the indent to the line's x, unless x equals the carried
        // leftIndent and is at most 4. For example, align 1 with x 36 and leftIndent 0 gives
        // indent 36 and leftIndent 36, and a following line at x 36 does the same. In every other
        // case only center (0) with a nonzero pendingIndent sets an indent; otherwise the indent
        // stays 0.
        if(textBounds.x == leftIndent && textBounds.x <= 4 || textAlign != 1 && textAlign != 4 && textAlign != 3)
        {
            if(textAlign == 0 && pendingIndent != 0)
                indent = leftIndent = pendingIndent;
        } else
        {
            indent = leftIndent = textBounds.x;
        }
        int visibleWidth = Math.min(textBounds.width, frameBounds.width);
        // Horizontal text scale in percent, shrinking lines wider than the visible area.
        float overflow = (1.02F * textWidth - (float)visibleWidth) / textWidth;
        // The 1.02 factor adds 2% slack. With textWidth 200 and visible 180, overflow is 0.12 and
        // scale is 88. With textWidth 100 and visible 150, overflow is -0.48 and scale is 148, so
        // narrower lines are stretched. Below -0.6 the scale stays 100. An empty line with a
        // positive visible width gives -Infinity, and thus 100.
        int scale = overflow < -0.6F ? 100 : (int)(100F - 100F * overflow);
        // The bottom edge of the line's bounds becomes the line height, so y 700 with height 14
        // gives 714.0pt.
        String styleName = textParagraphStyle(textBounds.y + textBounds.height, indent, scale);
        contentWriter
        	.startText("p")
        	.writeTextAttribute("style-name", styleName);
        // The paragraph start tag is written on contentWriter before the text child opened in
        // drawBorder is popped.
        exitChild();
        if(isFormatted())
            contentWriter.writeIndent();
        contentWriter.endText("p");
    }

    @Override
    public final void reset()
    {
        // Both fillRect and reset use the same isFormatted test, so they stay balanced as long as
        // the text mode does not change between the two calls.
        if(isFormatted())
            contentWriter
            	.endDraw("text-box")
            	.endDraw("frame");
    }

    @Override
    public final RenderOptions getStepResult()
    {
        // Returns a shared options object that lists the single option "ImageSize".
        return CAPABILITIES;
    }

    private static float scaleFont(float size)
    {
        // Identity mapping: the size is used unchanged.
        return size;
    }

    private boolean isFormatted()
    {
        // Any text mode other than UNFORMATTED counts as formatted and turns on frames, text boxes
        // and spans.
        return context.conversionParams.getTextMode() != ConversionParams.UNFORMATTED;
    }

    /**
     * Writes the fixed styles into content.xml's styles child before any generated style: PBreak,
     * the text-frame style FR, and one text style for each of the seven non-empty combinations of
     * bold, italic and underline, named as drawRun builds them. The automatic-styles element stays
     * open until closeContent.
     */
    private void writeAutomaticStyles()
    {
        stylesWriter.startOffice("automatic-styles");
        stylesWriter
        	.startStyle("style")
        	.writeStyleAttribute("name", "PBreak")
        	.writeStyleAttribute("family", "paragraph");
        stylesWriter.writeStyleElement("paragraph-properties")
            .writeFoAttribute("break-before", "page");
        stylesWriter.endStyle("style");
        stylesWriter
        	.startStyle("style")
        	.writeStyleAttribute("name", "FR")
        	.writeStyleAttribute("family", "graphic")
        	.writeStyleAttribute("parent-style-name", "Frame");
        // FR frames sit at absolute page offsets, let text run through, and have a white
        // background that is fully transparent.
        stylesWriter
        	.writeStyleElement("graphic-properties")
            .writeStyleAttribute("wrap", "run-through")
            .writeStyleAttribute("number-wrapped-paragraphs", "no-limit")
            .writeStyleAttribute("vertical-pos", "from-top")
            .writeStyleAttribute("vertical-rel", "page")
            .writeStyleAttribute("horizontal-pos", "from-left")
            .writeStyleAttribute("horizontal-rel", "page")
            .writeFoAttribute("background-color", "#ffffff")
            .writeStyleAttribute("background-transparency", "100%");
        stylesWriter.endStyle("style");
        stylesWriter
        	.startStyle("style")
        	.writeStyleAttribute("name", "TBold")
        	.writeStyleAttribute("family", "text");
        stylesWriter.writeStyleElement("text-properties")
            .writeFoAttribute("font-weight", "bold");
        stylesWriter.endStyle("style");
        stylesWriter
        	.startStyle("style")
        	.writeStyleAttribute("name", "TItalic")
        	.writeStyleAttribute("family", "text");
        stylesWriter.writeStyleElement("text-properties")
            .writeFoAttribute("font-style", "italic");
        stylesWriter.endStyle("style");
        stylesWriter
        	.startStyle("style")
        	.writeStyleAttribute("name", "TUnderline")
        	.writeStyleAttribute("family", "text");
        stylesWriter.writeStyleElement("text-properties")
            .writeStyleAttribute("text-underline-style", "solid");
        stylesWriter.endStyle("style");
        stylesWriter
        	.startStyle("style")
        	.writeStyleAttribute("name", "TBoldItalic")
        	.writeStyleAttribute("family", "text");
        stylesWriter
        	.writeStyleElement("text-properties")
            .writeFoAttribute("font-weight", "bold")
            .writeFoAttribute("font-style", "italic");
        stylesWriter.endStyle("style");
        stylesWriter
        	.startStyle("style")
        	.writeStyleAttribute("name", "TItalicUnderline")
        	.writeStyleAttribute("family", "text");
        stylesWriter
        	.writeStyleElement("text-properties")
            .writeStyleAttribute("text-underline-style", "solid")
            .writeFoAttribute("font-style", "italic");
        stylesWriter.endStyle("style");
        stylesWriter
        	.startStyle("style")
        	.writeStyleAttribute("name", "TBoldUnderline")
        	.writeStyleAttribute("family", "text");
        stylesWriter
        	.writeStyleElement("text-properties")
            .writeFoAttribute("font-weight", "bold")
            .writeStyleAttribute("text-underline-style", "solid");
        stylesWriter.endStyle("style");
        stylesWriter
        	.startStyle("style")
        	.writeStyleAttribute("name", "TBoldItalicUnderline")
        	.writeStyleAttribute("family", "text");
        stylesWriter
        	.writeStyleElement("text-properties")
            .writeFoAttribute("font-weight", "bold")
            .writeFoAttribute("font-style", "italic")
            .writeStyleAttribute("text-underline-style", "solid");
        stylesWriter.endStyle("style");
    }

    /**
     * Estimates a run's width in points for flushPage's scaling. The lowercased font name is
     * swapped through the bold or plain map, and a font unavailable in its style falls back to
     * "Arial MS Unicode". The string bounds are then measured with an identity transform,
     * antialiasing and fractional metrics.
     */
    private float measureText(Font font, CharSequence charsequence)
    {
        String name = font.getName();
        name = name.toLowerCase();
        // The bold map serves every bold font, including bold italic; names that are not in the
        // maps keep the original font.
        if(!font.isBold())
        {
            if(plainFontNames.containsKey(name))
                font = new Font(plainFontNames.get(name).toString(), font.getStyle(), font.getSize());
        } else
        if(boldFontNames.containsKey(name))
            font = new Font(boldFontNames.get(name).toString(), font.getStyle(), font.getSize());
        if(!PageRenderer.isFontAvailableWithStyle(font))
            font = new Font("Arial MS Unicode", font.getStyle(), font.getSize());
        FontRenderContext fontrendercontext = new FontRenderContext(new AffineTransform(), true, true);
        float width = (float)font.getStringBounds(charsequence.toString(), fontrendercontext).getWidth();
        boolean syntheticStyle = false;
        // This check runs on the already substituted font. When that style is still unavailable
        // the width gets the allowance below, so 100.0 becomes 101.5.
        if(!font.isPlain() && !PageRenderer.isFontAvailableWithStyle(font))
        {
            font.deriveFont(0);
            syntheticStyle = true;
        }
        // A style the font lacks is drawn synthetically and comes out slightly wider.
        if(syntheticStyle)
            width = (float)(1.0149999999999999D * (double)width);
        return width;
    }

    /**
     * Opens content.xml and splits its writer. The font face table gets the top-level writer, the
     * "styles" child becomes stylesWriter holding the fixed styles, and the "frames" child becomes
     * contentWriter inside office:body and office:text. Those elements stay open until
     * closeContent, and generated styles keep going to stylesWriter in the meantime.
     */
    private void writeContent()
    {
        openPart("content");
        currentWriter.printTagSuffix();
        fontFaces = new FontFaceTable(this, currentWriter);
        enterChild("styles");
        stylesWriter = currentWriter;
        writeAutomaticStyles();
        enterChild("frames");
        currentWriter.startOffice("body");
        currentWriter.startOffice("text");
        contentWriter = currentWriter;
        contentWriter.setIndentLevel(4);
    }

    private void closeContent()
    {
        // One text:p per drawRect call is appended after all the frames, each carrying the style
        // label recorded for that page. Duplicates are written again, so two pages with the same
        // rectangle yield two paragraphs.
        for(Iterator iterator = paragraphStyleNames.iterator(); iterator.hasNext();)
        {
            String styleName = (String)iterator.next();
            contentWriter
            	.writeTextElement("p")
            	.writeTextAttribute("style-name", styleName);
        }

        contentWriter
        	.endOffice("text")
        	.endOffice("body");
        // Ends the automatic-styles element that writeAutomaticStyles opened.
        stylesWriter.endOffice("automatic-styles");
        // Leaves the frames child, closes the font face table, then leaves the styles child and
        // closes the part, the reverse of how writeContent entered them.
        exitChild();
        fontFaces.close();
        exitChild();
        closePart();
    }

    /**
     * Writes meta.xml from context.creatorInfo; a missing creation date is passed as null instead
     * of being formatted.
     */
    private void writeMeta()
    {
        openPart("meta");
        currentWriter
        	.printTagSuffix()
        	.startOffice("meta")
        	.writeElement("meta", "generator", context.creatorInfo.getGenerator())
            .writeElement("dc", "title", context.creatorInfo.getTitle())
        	.writeElement("dc", "creator", context.creatorInfo.getAuthor())
        	.writeElement("dc", "subject", context.creatorInfo.getSubject())
        	.writeElement("dc", "date", context.creatorInfo.getCreateDate() == null ? null : ODTWriter.formatXsdDateTime(context.creatorInfo.getCreateDate()));
        currentWriter.endOffice("meta");
        closePart();
    }

    /**
     * Writes settings.xml with its namespace declarations and an empty office:settings element.
     */
    private void writeSettings()
    {
        openPart("settings");
        currentWriter.writeDefaultNamespace("office");
        currentWriter.writeDefaultNamespace("xlink");
        currentWriter.writeNamespaceDeclaration("config", "urn:oasis:names:tc:opendocument:xmlns:config:1.0");
        currentWriter
        	.startOffice("settings")
        	.endOffice("settings");
        closePart();
    }

    /**
     * Writes styles.xml at close time. It contains the default paragraph style, then the Standard
     * and Frame styles that generated styles name as parents. Then, for every distinct page
     * rectangle in paragraphStyles, it writes a page layout "pl"+key and a master page named by
     * the key that uses it.
     */
    private void writeStyles()
    {
        openPart("styles");
        currentWriter.writeNamespaceDeclaration("number", "urn:oasis:names:tc:opendocument:xmlns:datastyle:1.0");
        currentWriter.writeNamespaceDeclaration("chart", "urn:oasis:names:tc:opendocument:xmlns:chart:1.0");
        currentWriter.writeNamespaceDeclaration("dr3d", "urn:oasis:names:tc:opendocument:xmlns:dr3d:1.0");
        currentWriter.writeNamespaceDeclaration("math", "http://www.w3.org/1998/Math/MathML");
        currentWriter.writeNamespaceDeclaration("form", "urn:oasis:names:tc:opendocument:xmlns:form:1.0");
        currentWriter.writeNamespaceDeclaration("script", "urn:oasis:names:tc:opendocument:xmlns:script:1.0");
        currentWriter.writeNamespaceDeclaration("dom", "http://www.w3.org/2001/xml-events");
        currentWriter.writeNamespaceDeclaration("xforms", "http://www.w3.org/2002/xforms");
        currentWriter.writeNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
        currentWriter.writeNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        currentWriter
        	.printTagSuffix()
        	.startOffice("styles");
        currentWriter
        	.startStyle("default-style")
        	.writeStyleAttribute("family", "paragraph");
        currentWriter
        	.writeStyleElement("paragraph-properties")
        	.writeFoAttribute("hyphenation-ladder-count", "no-limit")
            .writeStyleAttribute("text-autospace", "ideograph-alpha")
            .writeStyleAttribute("punctuation-wrap", "hanging")
            .writeStyleAttribute("line-break", "strict")
            .writeStyleAttribute("tab-stop-distance", "0.4925in")
            .writeStyleAttribute("writing-mode", "page")
        	.writeStyleElement("text-properties")
            .writeStyleAttribute("use-window-font-color", "true")
            .writeStyleAttribute("font-name", "Times New Roman")
            .writeFoAttribute("font-size", "12pt")
            .writeFoAttribute("language", "en")
            .writeFoAttribute("country", "US")
            .writeStyleAttribute("font-name-asian", "Lucida Sans Unicode")
            .writeStyleAttribute("font-size-asian", "12pt")
            .writeStyleAttribute("language-asian", "en")
            .writeStyleAttribute("country-asian", "US")
            .writeStyleAttribute("font-name-complex", "Tahoma")
            .writeStyleAttribute("font-size-complex", "12pt")
            .writeStyleAttribute("language-complex", "en")
            .writeStyleAttribute("country-complex", "US")
            .writeFoAttribute("hyphenate", "false")
            .writeFoAttribute("hyphenation-remain-char-count", "2")
            .writeFoAttribute("hyphenation-push-char-count", "2");
        currentWriter.endStyle("default-style");
        currentWriter
        	.writeStyleElement("style")
        	.writeStyleAttribute("name", "Standard")
        	.writeStyleAttribute("family", "paragraph")
        	.writeStyleAttribute("class", "text");
        currentWriter
        	.startStyle("style")
        	.writeStyleAttribute("name", "Frame")
        	.writeStyleAttribute("family", "graphic");
        currentWriter
        	.writeStyleElement("graphic-properties")
            .writeTextAttribute("anchor-type", "paragraph")
            .writeSvgAttribute("x", "0in")
            .writeSvgAttribute("y", "0in")
            .writeFoAttribute("margin-left", "0.0in")
            .writeFoAttribute("margin-right", "0.0in")
            .writeFoAttribute("margin-top", "0.0in")
            .writeFoAttribute("margin-bottom", "0.0in")
            .writeStyleAttribute("wrap", "parallel")
            .writeStyleAttribute("number-wrapped-paragraphs", "no-limit")
            .writeStyleAttribute("wrap-contour", "false")
            .writeStyleAttribute("vertical-pos", "top")
            .writeStyleAttribute("vertical-rel", "paragraph-content")
            .writeStyleAttribute("horizontal-pos", "center")
            .writeStyleAttribute("horizontal-rel", "paragraph-content")
            .writeFoAttribute("padding", "0.0in")
            .writeFoAttribute("border", "0.0in");
        currentWriter.endStyle("style");
        currentWriter
        	.endOffice("styles")
        	.startOffice("automatic-styles");
        // Both loops walk the same values collection, so every page layout gets a matching master
        // page; the names depend only on the FrameKey's string form.
        for(Iterator iterator = paragraphStyles.values().iterator(); iterator.hasNext();)
        {
            FrameKey pagestylekey = (FrameKey)iterator.next();
            currentWriter
            	.startStyle("page-layout")
            	.writeStyleAttribute("name", "pl" + pagestylekey);
            // Page size and margins come from the FrameKey fields in points, converted by
            // toInches, and orientation is written as portrait.
            currentWriter
            	.writeStyleElement("page-layout-properties")
                .writeFoAttribute("page-width", toInches(pagestylekey.pageWidth))
                .writeFoAttribute("page-height", toInches(pagestylekey.pageHeight))
                .writeFoAttribute("margin-top", toInches(pagestylekey.top))
                .writeFoAttribute("margin-bottom", toInches(pagestylekey.bottom))
                .writeFoAttribute("margin-left", toInches(pagestylekey.left))
                .writeFoAttribute("margin-right", toInches(pagestylekey.right))
                .writeStyleAttribute("print-orientation", "portrait");
            currentWriter.endStyle("page-layout");
        }

        currentWriter.endOffice("automatic-styles");
        currentWriter.startOffice("master-styles");
        for(Iterator iterator = paragraphStyles.values().iterator(); iterator.hasNext();)
        {
            FrameKey pagestylekey = (FrameKey)iterator.next();
            currentWriter
            	.startStyle("master-page")
            	.writeStyleAttribute("name", pagestylekey + "")
                .writeStyleAttribute("page-layout-name", "pl" + pagestylekey)
                .endStyle("master-page");
        }

        currentWriter.endOffice("master-styles");
        closePart();
    }

    /**
     * Writes META-INF/manifest.xml without openPart, so no office document element is started. It
     * contains a doctype, the root entry for the text MIME type, the four XML parts, and then each
     * recorded picture path.
     */
    private void writeManifest()
    {
        try
        {
            // Both exception types are wrapped the same way in DocRenderException, which is
            // unchecked, so callers need not declare it.
            currentWriter = new ODTWriter(new FileOutputStream(outputDir.createTempFile("META-INF/manifest.xml")));
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            throw new DocRenderException(filenotfoundexception);
        }
        catch(IOException ioexception)
        {
            throw new DocRenderException(ioexception);
        }
        currentWriter.writeDoctype("\n<!DOCTYPE manifest:manifest PUBLIC \"-//OpenOffice.org//DTD Manifest 1.0//EN\" \"Manifest.dtd\">");
        currentWriter.writeStartElementWithPrefix("manifest", "manifest");
        currentWriter.writeNamespaceDeclaration("manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");
        currentWriter
        	.addManifestEntry("application/vnd.oasis.opendocument.text", "/")
            .addXmlEntry("content.xml")
            .addXmlEntry("styles.xml")
            .addXmlEntry("meta.xml")
            .addXmlEntry("settings.xml");
        String picture;
        // Each path in pictureFiles, in the order drawEmbeddedImage added them, is read in the
        // loop body and then written with writeCharacters.
        for(Iterator iterator = pictureFiles.iterator(); iterator.hasNext(); currentWriter.writeCharacters(picture))
            picture = (String)iterator.next();

        currentWriter.writeEndElementWithPrefix("manifest", "manifest");
        // Closing the factory completes the manifest file before close zips outputDir.
        currentWriter.getFactory().close();
    }

    /**
     * Writes a text part verbatim with FileWriter's default character encoding; an IOException
     * becomes a DocRenderException.
     */
    private void writeFile(String name, String content)
    {
        try
        {
            FileWriter filewriter = new FileWriter(outputDir.createTempFile(name));
            filewriter.write(content);
            filewriter.close();
        }
        catch(IOException ioexception)
        {
            throw new DocRenderException(ioexception);
        }
    }

    /**
     * Replaces currentWriter with a fresh writer on <name>.xml in outputDir and starts its
     * office:document-<name> root with the version attribute. closePart must follow before the
     * next part, because the previous writer is no longer referenced.
     */
    private void openPart(CharSequence charsequence)
    {
        try
        {
            currentWriter = new ODTWriter(new FileOutputStream(outputDir.createTempFile(charsequence + ".xml")));
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            throw new DocRenderException(filenotfoundexception);
        }
        catch(IOException ioexception)
        {
            throw new DocRenderException(ioexception);
        }
        currentWriter
        	.startOffice("document-" + charsequence)
        	.writeOfficeVersion();
    }

    /**
     * Ends the root element and closes currentWriter's underlying factory.
     */
    private void closePart()
    {
        currentWriter
        	.endOffice("document")
        	.getFactory().close();
    }

    /**
     * Returns the page style label for a page rectangle, creating the style once per distinct
     * FrameKey key. The new paragraph style is parented on Standard, has break-before page and
     * zero line height, and names the key's label as its master page. The key's index is the
     * just-incremented styleCounter, except on the first page (pageNumber 0), where it is 0.
     */
    private String rectParagraphStyle(Rectangle rectangle)
    {
        FrameKey pagestylekey = new FrameKey(this, rectangle);
        String key = pagestylekey.toKey();
        FrameKey existing = (FrameKey)paragraphStyles.get(key);
        // A repeated rectangle reuses the stored key, so no new style is written and writeStyles
        // gets no extra page layout.
        if(existing != null)
            return existing.label();
        newStyleName("paragraph");
        pagestylekey.index = pageNumber != 0 ? styleCounter : 0;
        paragraphStyles.put(key, pagestylekey);
        stylesWriter
        	.writeStyleAttribute("parent-style-name", "Standard")
        	.writeStyleAttribute("master-page-name", pagestylekey.label())
        	.writeStyleElement("paragraph-properties")
            .writeFoAttribute("break-before", "page")
            .writeFoAttribute("line-height", "0.0in");
        endStyle("paragraph");
        return pagestylekey.label();
    }

    /**
     * Returns a cached graphic style per colour and fill flag; opaque red filled gives the key
     * "G|-65536|true". A new style is named G plus the counter. Filled shapes get a solid fill and
     * no stroke, while outlines get no fill and a stroke colour.
     */
    private String graphicStyle(Color color, boolean filled)
    {
        int rgb = color.getRGB();
        String key = "G|" + rgb + "|" + filled;
        String cached = (String)styleCache.get(key);
        if(cached != null)
            return cached;
        String styleName = newStyleName("graphic");
        styleCache.put(key, styleName);
        stylesWriter
        	.writeStyleElement("graphic-properties")
            .writeStyleAttribute("wrap", "run-through")
            .writeDrawAttribute("fill", filled ? "solid" : "none");
        if(filled)
            stylesWriter
            	.writeDrawAttribute("stroke", "none")
            	.writeDrawAttribute("fill-color", ODTWriter.hexCode(rgb));
        else
            stylesWriter.writeSvgAttribute("stroke-color", ODTWriter.hexCode(rgb));
        endStyle("graphic");
        return styleName;
    }

    /**
     * Caches one image-frame style per combination of flips and crop values; fo:clip lists the
     * crop values in top, right, bottom, left order.
     */
    private String frameStyle(TransformedBounds transformedbounds)
    {
        String key = "I|" + transformedbounds.isFlipX() + "|" + transformedbounds.isFlipY() + "|" + transformedbounds.getLeft() + "|" + transformedbounds.getRight() + "|" + transformedbounds.getTop() + "|" + transformedbounds.getBottom();
        String cached = (String)styleCache.get(key);
        if(cached != null)
            return cached;
        String styleName = newStyleName("graphic");
        styleCache.put(key, styleName);
        stylesWriter
        	.writeStyleAttribute("parent-style-name", "Frame")
        	.writeStyleElement("graphic-properties")
            .writeStyleAttribute("run-through", "background")
            .writeStyleAttribute("vertical-pos", "from-top")
            .writeStyleAttribute("vertical-rel", "page")
            .writeStyleAttribute("horizontal-pos", "from-left")
            .writeStyleAttribute("horizontal-rel", "page")
            .writeStyleAttribute("wrap", "run-through")
            .writeStyleAttribute("number-wrapped-paragraphs", "no-limit")
            .writeFoAttribute("clip", "rect(" + transformedbounds.getTop() + " " + transformedbounds.getRight() + " " + transformedbounds.getBottom() + " " + transformedbounds.getLeft() + ")");
        // Each flip adds a space-prefixed word and substring(1) drops the leading space, so both
        // flips give "horizontal vertical". With no flip the string is empty and the attribute is
        // omitted.
        String mirror = "";
        if(transformedbounds.isFlipX())
            mirror = mirror + " horizontal";
        if(transformedbounds.isFlipY())
            mirror = mirror + " vertical";
        if(mirror.length() > 1)
            stylesWriter.writeStyleAttribute("mirror", mirror.substring(1));
        endStyle("graphic");
        return styleName;
    }

    /**
     * Caches a text style per registered font name, integer point size and RGB value. registerFont
     * runs before the cache lookup, on every call, and its result forms part of the key.
     */
    private String textStyle(Font font, Color color)
    {
        int size = font.getSize();
        int rgb = color.getRGB();
        String fontName = fontFaces.registerFont(font.getName());
        String key = fontName + "|" + size + "|" + rgb;
        String cached = (String)styleCache.get(key);
        if(cached != null)
        {
            return cached;
        } else
        {
            String styleName = newStyleName("text");
            styleCache.put(key, styleName);
            stylesWriter
            	.writeStyleElement("text-properties")
                .writeStyleAttribute("font-name", fontName)
                .writeFoAttribute("font-size", size + "pt")
                .writeFoAttribute("color", ODTWriter.hexCode(rgb));
            endStyle("text");
            return styleName;
        }
    }

    /**
     * Caches a paragraph style per indent, line height, scale and alignment; textAlign must be 0
     * to 4 because it indexes alignNames. The style writes indent and line height, a text-scale
     * percentage, and the alignment with single words not justified.
     */
    private String textParagraphStyle(float lineHeight, int indent, int scale)
    {
        String key = "P|" + indent + "|" + lineHeight + "|" + scale + "|" + textAlign;
        String cached = (String)styleCache.get(key);
        if(cached != null)
            return cached;
        String styleName = newStyleName("paragraph");
        stylesWriter.writeStyleAttribute("parent-style-name", "Standard");
        styleCache.put(key, styleName);
        stylesWriter.writeStyleElement("paragraph-properties")
            .writeFoAttribute("text-indent", indent + "pt")
            .writeFoAttribute("line-height", lineHeight + "pt");
        stylesWriter
        	.startStyle("text-properties")
            .writeStyleAttribute("text-scale", scale + "")
            .endStyle("text-properties");
        stylesWriter
        	.startStyle("paragraph-properties")
            .writeFoAttribute("text-align", alignNames[textAlign])
            .writeStyleAttribute("justify-single-word", "false")
            .endStyle("paragraph-properties");
        endStyle("paragraph");
        return styleName;
    }

    /**
     * Opens a style element named by the family's first letter in upper case plus the next
     * styleCounter value, so "graphic" after five styles gives "G6". Because the counter is shared
     * by all families, numbers are not reused. The element stays open for the caller's properties
     * and must be closed with endStyle.
     */
    private String newStyleName(CharSequence charsequence)
    {
        String name = (charsequence.charAt(0) + "").toUpperCase() + ++styleCounter;
        stylesWriter
        	.startStyle("style")
        	.writeStyleAttribute("name", name)
        	.writeStyleAttribute("family", charsequence);
        return name;
    }

    /**
     * Closes the style element that newStyleName started on stylesWriter.
     */
    private void endStyle(CharSequence charsequence)
    {
        stylesWriter.endStyle(charsequence + " style");
    }

    /**
     * Switches currentWriter to a named child obtained from the current factory; exitChild pops
     * back, so calls must nest.
     */
    private void enterChild(String name)
    {
        currentWriter = (ODTWriter)currentWriter.getFactory().setTagName(name);
    }

    private void exitChild()
    {
        currentWriter = (ODTWriter)currentWriter.getFactory().popState();
    }

    /**
     * Indexed by textAlign: 0 center, 1 left, 2 right, 3 justify, 4 left again. flushPage treats
     * 1, 3 and 4 as the alignments that carry an indent.
     */
    private static final String alignNames[] = {
        "center", "left", "right", "justify", "left"
    };
    private static final RenderOptions CAPABILITIES = new RenderOptions(new String[] {
        "ImageSize"
    });
    private ZipFileCollector outputDir;
    /**
     * Package paths of stored pictures, listed in the manifest.
     */
    private ArrayList pictureFiles;
    /**
     * One page style label per drawRect call, in page order; closeContent emits them as
     * paragraphs.
     */
    private ArrayList paragraphStyleNames;
    /**
     * Distinct page rectangles keyed by FrameKey.toKey(); writeStyles turns them into page layouts
     * and master pages.
     */
    private FastMap paragraphStyles;
    /**
     * Generated style names, keyed by strings prefixed G| for shapes, I| for images and P| for
     * paragraphs, or by font|size|rgb for text runs.
     */
    private FastMap styleCache;
    private int styleCounter;
    /**
     * Numbers the shapes on a page for their names and z-index; drawRect restarts it at 1.
     */
    private int objectCounter;
    private FontFaceTable fontFaces;
    /**
     * stylesWriter and contentWriter are children of content.xml's writer set up by writeContent.
     * currentWriter is whichever writer is active and is replaced by openPart, writeManifest,
     * enterChild and exitChild.
     */
    private ODTWriter stylesWriter;
    private ODTWriter contentWriter;
    private ODTWriter currentWriter;
    private Rectangle frameBounds;
    private Rectangle textBounds;
    /**
     * Sum of the measured run widths for the current line, reset by drawBorder.
     */
    private float textWidth;
    private int charCount;
    private int textAlign;
    /**
     * Indent carried from one line to the next by flushPage.
     */
    private int leftIndent;
    private int pendingIndent;



}
