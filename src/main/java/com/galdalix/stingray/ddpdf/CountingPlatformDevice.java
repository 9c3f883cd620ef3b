/*
 * Extends the CSPlatformDevice content-stream device to feed the owning extractor as text is
 * shown. Each text-show operation increments the owner's counter. Each glyph run is reported to
 * the owner with its size and the live text and graphics state. Image errors caused by an
 * ImageException are logged rather than propagated. The owner's painting flag is set while the
 * superclass draws glyphs.
 */
package com.galdalix.stingray.ddpdf;

import de.intarsys.cwt.environment.IGraphicsContext;
import de.intarsys.cwt.image.ImageException;
import de.intarsys.pdf.content.CSError;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.font.PDGlyphs;
import de.intarsys.pdf.pd.PDImage;
import de.intarsys.pdf.platform.cwt.rendering.CSPlatformDevice;

import com.galdalix.common.log.Logger;

import java.awt.geom.Rectangle2D;
import java.util.logging.Level;

class CountingPlatformDevice extends CSPlatformDevice {
    public CountingPlatformDevice(PdfTextExtractor owner, IGraphicsContext gc) {
        super(gc);
        this.owner = owner;
    }

    @Override
    public void textShow(byte[] content, int offset, int length) {
        owner.textShowCount++;
        super.textShow(content, offset, length);
    }

    /**
     * Reports the glyph run with its bounds to the owner, then draws it or only advances the text position.
     */
    @Override
    protected void basicTextShowGlyphs(PDGlyphs glyphs, float accent) {
        // Glyphs are reported unless the owner produces vector output with native rendering off.
        if (!owner.isVectorOutput() || owner.nativeRenderingEnabled) {
            double ascent = glyphs.getAscent();
            double descent = glyphs.getDescent();
            float calculatedFontSize = textState.fontSize;
            float width = Math.abs(accent);
            // Ascent and descent are in thousandths of an em, so the span is scaled by the font
            // size: size 12, ascent 800 and descent -200 give |9.6 - (-2.4)| = 12. The width is
            // the absolute advance passed in.
            float height = (float) Math.abs(calculatedFontSize * ascent / 1000.0 - calculatedFontSize * descent / 1000.0);
            Rectangle2D.Float glyphBounds = new Rectangle2D.Float(0, 0, width, height);
            // The owner gets the device's live state objects before applyPaint, so addGlyph sees
            // the paint and state in effect for this run.
            owner.textState = this.textState;
            owner.graphicsState = this.graphicsState;
            applyPaint();
            owner.addGlyph(glyphs, glyphBounds, accent);
        }

        try {
            owner.painting = true;
            // A reused context is not drawn into again, but textMove still advances the text
            // position by the same amount so later runs stay aligned.
            if (!owner.contextReused)
                super.basicTextShowGlyphs(glyphs, accent);
            else
                textMove(accent, 0);
        } finally {
            // Cleared in finally so that an exception while drawing does not leave the flag set.
            owner.painting = false;
        }
    }

    /**
     * Logs image decoding failures instead of aborting the page.
     */
    @Override
    protected void doImage(COSName alias, PDImage image) {
        try {
            super.doImage(alias, image);
        } catch (CSError e) {
            Throwable cause = e.getCause();
            // Only decoding failures are swallowed; any other CSError is rethrown unchanged.
            if (cause instanceof ImageException) {
                Logger.getInstance().log(Level.WARNING, e);
            } else {
                throw e;
            }
        }
    }

    final PdfTextExtractor owner;
}
