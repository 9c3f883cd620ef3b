/*
 * Walks each styled text block and streams it to renderer.output as filled rectangles, borders and
 * text runs, at block, line or character granularity chosen once from the conversion text mode.
 * The constructor picks that mode, sorts renderer.textRuns, moves rotated glyphs aside when
 * rotation detection is on, hands itself to output.visitText, then lays the runs out into the
 * items getLines returns. visit takes the block's runs in order, turns each run's position into an
 * offset from the block and the previous run, and merges neighbouring chunks that share offset,
 * font and anchor into one drawRun call. Render state is saved on entry and restored on exit, and
 * textBuilder is reused for every run until release.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.awt.util.GeomUtil;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.AnchoredBounds;
import com.galdalix.stingray.docrender.FontWithMetrics;
import com.galdalix.stingray.docrender.TextVisitor;
import com.galdalix.stingray.docrender.TransformSource;
import com.galdalix.stingray.styledtext.Anchor;
import com.galdalix.stingray.styledtext.Glyph;
import com.galdalix.stingray.styledtext.StyledAttributes;
import com.galdalix.stingray.styledtext.StyledTextBlock;
import com.galdalix.stingray.styledtext.StyledTextRun;
import com.galdalix.stingray.styledtext.TextChunk;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javolution.text.TextBuilder;

class TextBlockRenderer implements TextVisitor {
    /**
     * Exactly one of these flags ends up set; they decide whether fills, resets and flushes happen
     * per block, per run or per glyph.
     */
    private boolean blockMode;
    private boolean lineMode;
    private boolean charMode;

    /**
     * Pooled javolution builder holding the pending merged text of the current run; it is reset at
     * the start of each run.
     */
    private TextBuilder textBuilder;
    /**
     * Layout items computed once at the end of the constructor.
     */
    private List lines;
    final PdfTextExtractor renderer;

    /**
     * Returns textBuilder to the javolution pool; visit writes into that builder, so call this
     * only after the last visit.
     */
    public final void release() {
        TextBuilder.recycle(textBuilder);
    }

    @Override
    public final void visit(StyledTextBlock block) {
        // A null block draws nothing and leaves render state untouched.
        if (block == null)
            return;

        TransformSource state;
        Rectangle bounds;
        Rectangle blockClipBounds;
        int i;
        int paintStart;
        int paintBottom;
        int nextY;
        Iterator chunks;
        TextChunk glyphChunk;
        Glyph glyph;
        CharSequence text;
        Rectangle glyphPaintBounds;
        int top;
        int offset;
        FontWithMetrics font;
        FontWithMetrics prevFont;
        Anchor anchor;
        Anchor prevAnchor;
        Iterator runs;
        StyledTextRun run;
        Rectangle glyphClipBounds;
        Rectangle paintBounds;
        Rectangle rclip;

        // Saved here and put back as the last step, so a block leaves render state as it found it.
        state = renderer.getRenderState();
        bounds = new Rectangle(block.getRunBounds());

        // The clip grows by one unit at the left and top only, with the right and bottom edges
        // fixed: (10,20,100,30) becomes (9,19,101,31).
        blockClipBounds = new Rectangle(bounds);
        blockClipBounds.x--;
        blockClipBounds.width++;
        blockClipBounds.y--;
        blockClipBounds.height++;
        renderer.context.clip(blockClipBounds);

        renderer.context.setClip(null);

        // On pages after the first, unless OCR discards images, the area under the block is
        // painted white with the caller's background colour saved and restored around the fill.
        if (renderer.notFirstPage && renderer.params.getOCRMode() != ConversionParams
                .OCR_DISCARD_IMAGE) {

            Color bg = renderer.context.getBackgroundColor();
            renderer.context.setBackgroundColor(Color.WHITE);

            // Pads the inverse-transformed bounds by 2 on each side: (10,20,100,30) becomes
            // (8,18,104,34).
            rclip = GeomUtil.transform(bounds, renderer.inverseTransform);
            rclip.x -= 2;
            rclip.y -= 2;
            rclip.width += 4;
            rclip.height += 4;
            renderer.context.fill(rclip);

            renderer.context.setBackgroundColor(bg);

        }

        if (blockMode)
            renderer.output.fillRect(bounds, block.getLayoutType(),
                    block.getRunCount());

        // i numbers the runs for drawBorder; nextY holds the bottom of the previous run, starting
        // at the block top.
        for (i = 0, nextY = bounds.y, runs = block.runIterator(); runs.hasNext(
        ); ++i) {

            run = (StyledTextRun) runs.next();
            glyphClipBounds = run.getBounds();

            if (lineMode)
                renderer.output.fillRect(glyphClipBounds.getBounds(),
                        block.getLayoutType(), block.getRunCount());

            // The bottom of the run's first glyph paint box is the reference from which every
            // chunk offset below is measured.
            glyph = run.getFirstSegment().getContent();
            paintBottom = glyph.getPaintBounds().y + glyph.getPaintBounds().height;

            if (!charMode) {
                // Outside line mode x becomes relative to the block's left edge; with layout type
                // 2 it is shifted by the width difference, e.g. relative x 50, run width 150,
                // block width 200 gives 50 + 150 - 200 = 0.
                glyphClipBounds.x = lineMode
                        ? 0
                        : glyphClipBounds.x - bounds.x;

                if (!lineMode && block.getLayoutType() == 2)
                    glyphClipBounds.x += glyphClipBounds.width - bounds.width;

                // y becomes the gap above this run: block top 100 and a first run at 100 with
                // height 12 give 0 and nextY 112, then a run at 115 gives 3.
                top = glyphClipBounds.y;
                glyphClipBounds.y = lineMode
                        ? 0
                        : top - nextY;
                nextY = top + glyphClipBounds.height;

                renderer.output.drawBorder(glyphClipBounds, paintBottom, i);
            }

            textBuilder.reset();
            // paintStart 0 and prevFont null make the first chunk of each run open a new pending
            // run, since equals(null) is false.
            paintStart = 0;
            prevFont = null;
            anchor = prevAnchor = null;
            paintBounds = null;

            chunks = run.segmentIterator();

            while (chunks.hasNext()) {
                glyphChunk = (TextChunk) chunks.next();
                glyph = glyphChunk.getContent();

                // A glyph with empty source text produces no output and leaves the pending run
                // intact, so text on both sides can still merge.
                if ((text = glyph.getSource()).length() == 0)
                    continue;

                glyphPaintBounds = glyph.getPaintBounds();
                glyphPaintBounds.x = PdfTextExtractor.toPixels(glyph.getAscent());
                // Vertical offset of this glyph's paint bottom from the reference, e.g. 115
                // against 120 gives -5.
                offset = glyphPaintBounds.y + glyphPaintBounds.height - paintBottom;

                font = FontWithMetrics.create(glyph);

                // Without the underline bit the anchor is cleared; with it but no anchors entry
                // for the chunk, anchor keeps the previous chunk's value.
                if (font.hasUnderlineBit()) {
                    AnchoredBounds anchoredBounds =
                            (AnchoredBounds) renderer.anchors.get(glyphChunk);

                    if (anchoredBounds != null)
                        anchor = anchoredBounds.getAnchor();
                } else
                    anchor = null;

                // Character mode sends each glyph as its own fill, border, text setup and run,
                // then ends, flushes and resets output, so nothing is merged.
                if (charMode) {
                    paintBounds = glyph.getPaintBounds();
                    renderer.output.fillRect(paintBounds.getBounds(), 1, 1);
                    paintBounds.y = paintBounds.x = 0;
                    renderer.output.drawBorder(paintBounds, glyphPaintBounds.y, 0);
                    renderer.output.drawText(font.getFamily(), font.getSize(), 0);
                    renderer.output.drawRun(0, text, font, anchor);

                    renderer.output.endPage();
                    renderer.output.flushPage();
                    renderer.output.reset();
                } else {
                    /* Same offset, font and anchor: extend the pending run */
                    if (offset == paintStart && font.equals(prevFont) && anchor == prevAnchor) {
                        // prevFont.addRun records the glyph on the same font object later passed
                        // to drawRun.
                        paintBounds = paintBounds.union(glyph.getClipBounds());
                        textBuilder.append(text);
                        prevFont.addRun(glyph);
                    } else {
                        // Pending text is flushed first; a new drawText is issued only when the
                        // offset or font metrics change, so a different anchor or a font equal in
                        // metrics reuses the current setup, and with nothing pending only the
                        // setup is issued.
                        if (textBuilder.length() > 0) {
                            renderer.output.drawRun(paintStart, textBuilder, prevFont, prevAnchor);

                            if (offset != paintStart || !font.matchesMetrics(prevFont)) {
                                renderer.output.endPage();
                                renderer.output.drawText(font.getFamily(), font.getSize(),
                                        offset);
                            }
                        } else
                            renderer.output.drawText(font.getFamily(), font.getSize(),
                                    offset);

                        paintBounds = glyph.getClipBounds();

                        paintStart = offset;

                        textBuilder.clear().append(text);
                        prevFont = font;
                        prevAnchor = anchor;
                    }
                }
            }

            // Sends whatever is still pending when the run ends.
            if (textBuilder.length() > 0)
                renderer.output.drawRun(paintStart, textBuilder, prevFont, prevAnchor);

            // Non-character modes end and flush once per run; line mode also resets per run, block
            // mode only after the whole block.
            if (!charMode) {
                renderer.output.endPage();
                renderer.output.flushPage();
            }

            if (lineMode)
                renderer.output.reset();
        }

        if (blockMode)
            renderer.output.reset();

        renderer.setRenderState(state); /* Restore graphics settings */
    }

    /**
     * Steps run in this order so that sorting and rotated-glyph removal finish before visitText is
     * called and before layout reads textRuns.
     */
    TextBlockRenderer(PdfTextExtractor renderer) {
        this.renderer = renderer;
        textBuilder = TextBuilder.newInstance();

        int joinOpts = 0;
        StyledAttributes textLayoutAttrs;
        ConversionParams.TextMode textMode = renderer.params.getTextMode();

        if (textMode == ConversionParams.PARAGRAPHS || textMode == ConversionParams
                .LINES)
            joinOpts |= 2;

        // Any text mode besides these five throws UnsupportedOperationException.
        if (textMode == ConversionParams.PARAGRAPHS || textMode == ConversionParams
                .INLINE)
            blockMode = true;
        else if (textMode == ConversionParams.LINES || textMode == ConversionParams
                .UNFORMATTED)
            lineMode = true;
        else if (textMode == ConversionParams.CHARACTERS)
            charMode = true;
        else
            throw new UnsupportedOperationException();

        int lineLayoutAttrs = 0;

        // Table detection sets bit 2 and inline mode bit 1, so inline text with table detection
        // gives 3.
        if (renderer.params.getTableMode()
                == ConversionParams.DETECT_TABLES)
            lineLayoutAttrs |= 2;

        if (renderer.params.getTextMode() ==
                ConversionParams.INLINE)
            lineLayoutAttrs |= 1;

        /* Sort the text runs */
        Collections.sort(renderer.textRuns, new GlyphOrderComparator(renderer));

        /* Pull rotated glyphs out of the text runs */
        List rotatedGlyphs = new ArrayList<Glyph>();

        if (renderer.params.isDetectTextRotation()) {

            // Glyphs whose index is not 0 are removed through the iterator and collected; with
            // rotation detection off, rotatedGlyphs stays empty.
            for (Iterator r = renderer.textRuns.iterator(); r.hasNext();) {
                Glyph glyph = (Glyph) (r.next());

                if (glyph.getIndex() != 0) {
                    r.remove();
                    rotatedGlyphs.add(glyph);
                }
            }
        }

        // Output receives this visitor before lines is assigned; textBuilder and the mode flags
        // are already set.
        renderer.output.visitText(this);

        // The collected glyphs go to mergeRuns only for non-vector output.
        if (!renderer.isVectorOutput())
            renderer.mergeRuns(rotatedGlyphs);

        textLayoutAttrs = new StyledAttributes(joinOpts, lineLayoutAttrs,
                renderer.lines, renderer.links);
        // Lays out the sorted runs with the attributes above and a factor of 1.2.
        lines = renderer.rootBlock.layout(renderer.textRuns, textLayoutAttrs, 1.2f).
                getItems();
    }

    final List getLines() {
        return lines;
    }
}
