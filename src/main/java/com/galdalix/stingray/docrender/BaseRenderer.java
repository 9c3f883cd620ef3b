/*
 * Abstract renderer that implements four interfaces and leaves drawing primitives, page lifecycle
 * and output to subclasses. Its final methods forward scaling, element writing, sink setup and
 * list flushing to a PageRenderer created in the constructor. Its other non-abstract methods
 * supply neutral defaults. Text drawn through the two-coordinate drawText reaches the protected
 * hook with the Graphics2D that visitText stored, so visitText must run first or the hook receives
 * the field's initial null.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.stingray.styledtext.Anchor;
import com.galdalix.stingray.styledtext.Bounded;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

public abstract class BaseRenderer
    implements RenderTarget, PageOutput, RenderSession, ConversionStep {

    /**
     * The renderer is passed in both argument positions, so the context calls back into this same
     * object for each of them.
     */
    public BaseRenderer() {
        context = new PageRenderer(this, this);
    }

    @Override
    public abstract void open();

    @Override
    public abstract void close()
        throws IOException;

    @Override
    public abstract void writeTo(OutputSink outputsink);

    @Override
    public abstract void drawBorder(Rectangle rectangle, int i, int j);

    @Override
    public void drawText(String s, float f, int i) {
    }

    @Override
    public void drawText(String s, float x, float y) {
        // Uses the graphics captured by visitText; before that call the field is still null.
        drawText(graphics, s, x, y);
    }

    /**
     * Does nothing here; a subclass that wants text output overrides it.
     */
    protected void drawText(Graphics2D graphics2d, String s, float x, float y) {
    }

    @Override
    public abstract void drawRun(int i, CharSequence charsequence, FontWithMetrics fontwithmetrics, Anchor anchor);

    @Override
    public abstract void drawEmbeddedImage(int counter, TransformedBounds transformedbounds, BufferedImage bufferedimage, String name, byte[] data, Anchor anchor)
        throws IOException;

    @Override
    public abstract void drawAnchored(Rectangle rectangle, Anchor anchor);

    @Override
    public abstract void drawRect(Rectangle rectangle);

    @Override
    public abstract void fillRect(int counter, int x1, int y1, int x2, int y2, Color color);

    @Override
    public abstract void fillRectOpt(int counter, int x1, int y1, int x2, int y2, Color color, boolean filled);

    @Override
    public abstract void reset();

    @Override
    public abstract void flushPage();

    @Override
    public abstract void beginPage();

    @Override
    public void endPage() {
    }

    @Override
    public int getPageHeight(int i) {
        // The default returns its argument unchanged, e.g. 842 gives 842.
        return i;
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public int toPixels(float f) {
        // Rounds half up: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(f);
    }

    @Override
    public abstract void fillRect(Rectangle rectangle, int i, int j);

    @Override
    public final ConversionStep getConversion() {
        return this;
    }

    @Override
    public final float measureText(Rectangle rectangle, ConversionParams conversionparams) {
        return context.computeScale(rectangle, conversionparams);
    }

    @Override
    public final void visitElement(Bounded bounded) {
        context.writeElement(bounded);
    }

    @Override
    public final void setPageNumber(int i) {
        context.setResolution(i);
    }

    @Override
    public final void visitText(TextVisitor textvisitor) {
        // The graphics must be read before the sink is installed, because drawText uses it to
        // draw text for this visitor.
        graphics = context.getGraphics();
        context.setSink(textvisitor);
    }

    @Override
    public final void drawList(List list) {
        context.flush(list);
    }

    @Override
    public boolean accepts(ConversionParams conversionparams) {
        return false;
    }

    @Override
    public ConversionParams convert(ConversionParams conversionparams) {
        return conversionparams;
    }

    @Override
    public DocumentRenderer getRenderer() {
        return context.getHost();
    }

    @Override
    public RenderOptions getStepResult() {
        // The default has no result options and returns null, matching accepts returning false and
        // convert handing back its input.
        return null;
    }

    /**
     * Created once in the constructor and public, so any code holding the renderer reaches the
     * same PageRenderer.
     */
    public PageRenderer context;

    /**
     * Set only by visitText and read by drawText(String, float, float).
     */
    private Graphics2D graphics;
}
