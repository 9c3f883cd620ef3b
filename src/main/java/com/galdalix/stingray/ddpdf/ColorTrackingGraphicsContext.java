/*
 * Wraps an AWT Graphics2D in a CWT graphics context and copies each background change into the
 * owning extractor's backgroundColor field. The extractor can then read the current background
 * from its own field instead of asking the context.
 */
package com.galdalix.stingray.ddpdf;

import de.intarsys.cwt.awt.environment.CwtAwtGraphicsContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Graphics context that records the last background color on its owner.
 */
class ColorTrackingGraphicsContext extends CwtAwtGraphicsContext {
    @Override
    public void setBackgroundColor(Color background) {
        super.setBackgroundColor(background);
        owner.backgroundColor = background;
    }

    @Override
    public void setBackgroundPaint(Paint background) {
        super.setBackgroundPaint(background);
        // Only plain colors are recorded, and other paints leave the owner's field unchanged. For
        // a Color, the superclass setter runs for the paint and again through setBackgroundColor.
        if (background instanceof Color) {
            Color color = (Color) background;
            setBackgroundColor(color);
        }
    }

    ColorTrackingGraphicsContext(PdfTextExtractor owner, Graphics2D graphics) {
        super(graphics);
        this.owner = owner;
    }

    final PdfTextExtractor owner;
}
