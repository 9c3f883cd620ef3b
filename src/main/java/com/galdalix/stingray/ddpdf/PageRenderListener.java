/*
 * Acts as a render target that ignores most drawing calls and instead adjusts the owning
 * extractor's canvas, clip and render state. measureText records the clip rectangle and inline
 * mode and opens a canvas, which beginPage closes. fillRect then does one of two things: it saves
 * the render state and clips to that rectangle, or, with native rendering, outlines the rectangle
 * under the base transform. reset restores any saved state. visitText stores a visitor, and
 * visitElement writes elements to it, so visitText must be called first.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.awt.util.GeomUtil;
import com.galdalix.common.os.OSNative;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.FontWithMetrics;
import com.galdalix.stingray.docrender.PageRenderer;
import com.galdalix.stingray.docrender.RenderTarget;
import com.galdalix.stingray.docrender.TextVisitor;
import com.galdalix.stingray.docrender.TransformSource;
import com.galdalix.stingray.styledtext.Anchor;
import com.galdalix.stingray.styledtext.Bounded;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.List;

class PageRenderListener implements RenderTarget {
    PageRenderListener(PdfTextExtractor owner) {
        this.owner = owner;
        disabled = false;
    }

    @Override
    public void setPageNumber(int pageNumber) {
    }

    @Override
    public float measureText(Rectangle rectangle, ConversionParams ruleset) {
        // This opens a canvas on the document renderer, which beginPage() closes. The method
        // always returns 1.
        if (owner.docRenderer != null)
            owner.docRenderer.beginCanvas();
        // Kept for fillRect, which clips to it when native rendering is off.
        clipArea = rectangle;
        // Once set, inline stays true for the life of this listener, because nothing here clears
        // it.
        if (ruleset.getTextMode() == ConversionParams.INLINE)
            inline = true;
        return 1;
    }

    @Override
    public void drawRect(Rectangle rectangle) {
    }

    @Override
    public void beginPage() {
        if (owner.docRenderer != null)
            owner.docRenderer.endCanvas();
    }

    /**
     * With native rendering, outlines the rectangle in blue; otherwise saves the render state and clips to the clip area.
     */
    @Override
    public void fillRect(Rectangle src, int dx, int dy) {
        // Nothing is drawn without native rendering or in inline mode. The state is saved only in
        // the non-native case, and that saved state is what reset restores.
        if (owner.nativeRenderingEnabled == false || inline == true) {
            if (owner.nativeRenderingEnabled == false) {
                savedLayer = owner.getRenderState();
                owner.context.setClip(clipArea);
            }
            return;
        }

        try {
            owner.painting = true;
            owner.context.setForegroundColor(Color.BLUE);
            owner.context.setStroke(PdfTextExtractor.defaultStroke);
            // When OSNative reports OS code 2, the caller's rectangle itself is shrunk by one
            // pixel in each dimension.
            switch (OSNative.getOS()) {
                case 2:
                    src.width--;
                    src.height--;
                    break;
            }

            // The rectangle is mapped back through the inverse transform and then drawn under the
            // base transform with no clip.
            Rectangle dst = GeomUtil.transform(src, owner.inverseTransform);
            TransformSource state = owner.getRenderState();

            // The previous render state is restored in finally, so the transform and clip changes
            // here do not leak into later drawing.
            try {
                owner.context.setTransform(owner.baseTransform);
                owner.context.setClip(null);
                owner.context.draw(dst);
            } finally {
                owner.setRenderState(state);
            }
        } finally {
            owner.painting = false;
        }
    }

    @Override
    public void drawBorder(Rectangle rectangle, int descent, int baseline) {
    }

    @Override
    public void drawText(String text, float scale, int flags) {
    }

    @Override
    public void drawRun(int pageNumber, CharSequence text, FontWithMetrics font, Anchor anchor) {
    }

    @Override
    public void endPage() {
    }

    @Override
    public void flushPage() {
    }

    @Override
    public void reset() {
        // Restores at most once; clearing savedLayer makes a second reset do nothing.
        if (savedLayer != null) {
            owner.setRenderState(savedLayer);
            savedLayer = null;
        }
    }

    @Override
    public void drawList(List list) {
    }

    @Override
    public final void visitText(TextVisitor visitor) {
        // visitElement writes to this visitor, which stays null until visitText is called.
        target = visitor;
    }

    @Override
    public final void visitElement(Bounded bounded) {
        PageRenderer.writeTo(target, bounded);
    }

    private final boolean disabled;
    private TextVisitor target;
    private boolean inline;
    Rectangle clipArea;
    private TransformSource savedLayer;
    final PdfTextExtractor owner;
}
