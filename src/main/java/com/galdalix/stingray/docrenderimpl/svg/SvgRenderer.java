/*
 * Acts as renderer, session and conversion step at once, and writes each page as one SVG document
 * to the sink stream whose number is that page's index. A page is written one step late:
 * SvgGraphics2DWrapper.beginCanvas calls renderPage to flush the page drawn so far before starting
 * the next, and finish flushes the last. renderTo must run before the first page is written,
 * because it supplies the sink.
 */
package com.galdalix.stingray.docrenderimpl.svg;

import com.galdalix.common.util.StringFilter;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ConversionStep;
import com.galdalix.stingray.docrender.CreatorInfo;
import com.galdalix.stingray.docrender.DocRenderException;
import com.galdalix.stingray.docrender.DocumentRenderer;
import com.galdalix.stingray.docrender.OutputSink;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.stingray.docrender.RenderSession;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class SvgRenderer implements DocumentRenderer, RenderSession, ConversionStep {
    private static final RenderOptions options = new RenderOptions(new String[]{
        "GraphicsOptions"
    });


    @Override
    public final DocumentRenderer getRenderer() {
        return this;
    }

    @Override
    public final ConversionStep getConversion() {
        return this;
    }

    @Override
    public final boolean accepts(ConversionParams params) {
        return true;
    }

    @Override
    public final ConversionParams convert(ConversionParams params) {
        // Works on a copy, so the caller's params keep their own text mode.
        params = (ConversionParams)params.copy();
        params.setTextMode(ConversionParams.PARAGRAPHS);
        return params;
    }

    @Override
    public final RenderOptions getStepResult() {
        return options;
    }


    private OutputSink output;

    private SvgGraphics2DWrapper graphics;


    /**
     * -1 means no page has been begun; otherwise it is the stream number of the page being drawn.
     */
    private int pageIndex = -1;

    @Override
    public final Graphics2D getGraphics() {
        // Created once on first request and reused for every page.
        return this.graphics == null ? (this.graphics = new SvgGraphics2DWrapper(this)) : this.graphics;
    }

    @Override
    public final void renderTo(OutputSink output, ConversionParams params) {
        this.output = output;
    }

    @Override
    public final void finish() throws IOException {
        // Writes the last page drawn. With two pages, the first beginCanvas only moves the index
        // to 0, the second writes stream 0, and finish writes stream 1; if no page was begun,
        // nothing is written.
        writeNextPage();
    }

    @Override
    public final void setCreatorInfo(CreatorInfo creator) {
    }

    public final void setListener(StringFilter sf) {}

    /**
     * Writes the finished page to the output; I/O failures are wrapped in a
     * DocRenderException.
     */
    final void renderPage() {
        try {
            // beginCanvas, the caller, cannot throw checked exceptions, which is why the failure
            // goes out unchecked.
            writeNextPage();
        }
        catch (IOException e) {
            throw new DocRenderException(e);
        }
    }

    private void writeNextPage() throws IOException {
        // Skipped on the first call, when no page exists yet; the index still advances, so the
        // first page gets stream 0.
        if (this.pageIndex >= 0) {
            Writer out = new OutputStreamWriter(output.openStream(this.pageIndex));
            try {
                graphics.getSvgGraphics().stream(out);
            }
            finally {
                // Closed even when streaming fails; closing the OutputStreamWriter also closes
                // that page's sink stream.
                out.close();
            }
        }
        pageIndex++;
    }
}
