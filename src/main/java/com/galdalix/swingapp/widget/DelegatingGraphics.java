/*
 * Graphics2D forwarder: each overridden method passes its arguments unchanged to the delegate
 * field and returns the delegate's result, adding no state of its own. Because delegate starts
 * null, any call throws NullPointerException until it is assigned. Once it is assigned, colour,
 * clip, transform, hints and paint mode all live on that delegate, so replacing the delegate
 * changes what every later getter reports and where every later drawing lands.
 */
package com.galdalix.swingapp.widget;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Graphics2D that LightweightList paints items through; every call goes to delegate, which the
 * list sets to the Graphics2D of the current paint.
 */
class DelegatingGraphics extends Graphics2D {

    final LightweightList list;
    /**
     * Read afresh on every call and never copied, so assigning a new Graphics2D here takes effect
     * with the very next call.
     */
    Graphics2D delegate;

    /**
     * Leaves delegate null; it must be assigned before the first drawing or query call.
     */
    DelegatingGraphics(LightweightList list) {
        this.list = list;
    }

    @Override
    public void addRenderingHints(Map<?, ?> a0) {
        // Merges the given hints into the delegate's hints, while setRenderingHints further down
        // replaces them.
        delegate.addRenderingHints(a0);
    }

    @Override
    public void clearRect(int a0, int a1, int a2, int a3) {
        delegate.clearRect(a0, a1, a2, a3);
    }

    @Override
    public void clip(Shape a0) {
        delegate.clip(a0);
    }

    @Override
    public void clipRect(int a0, int a1, int a2, int a3) {
        delegate.clipRect(a0, a1, a2, a3);
    }

    @Override
    public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5) {
        delegate.copyArea(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public Graphics create() {
        // The copy comes from the delegate itself, so drawing on it bypasses this wrapper and is
        // not affected by a later change of delegate.
        return delegate.create();
    }

    @Override
    public void dispose() {
        // Releases the delegate, not this wrapper; the field keeps pointing at the released
        // Graphics, so further calls still go to it.
        delegate.dispose();
    }

    @Override
    public void draw(Shape a0) {
        delegate.draw(a0);
    }

    @Override
    public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) {
        delegate.drawArc(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public void drawGlyphVector(GlyphVector a0, float a1, float a2) {
        delegate.drawGlyphVector(a0, a1, a2);
    }

    @Override
    public void drawImage(BufferedImage a0, BufferedImageOp a1, int a2, int a3) {
        // This overload has no result because Graphics2D declares it void; the delegate applies
        // the filter op before drawing.
        delegate.drawImage(a0, a1, a2, a3);
    }

    @Override
    public boolean drawImage(Image a0, AffineTransform a1, ImageObserver a2) {
        // Each boolean-returning drawImage hands back the delegate's own answer, which is false
        // while the image is still loading.
        return delegate.drawImage(a0, a1, a2);
    }

    @Override
    public boolean drawImage(Image a0, int a1, int a2, Color a3, ImageObserver a4) {
        return delegate.drawImage(a0, a1, a2, a3, a4);
    }

    @Override
    public boolean drawImage(Image a0, int a1, int a2, ImageObserver a3) {
        return delegate.drawImage(a0, a1, a2, a3);
    }

    @Override
    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, Color a5, ImageObserver a6) {
        return delegate.drawImage(a0, a1, a2, a3, a4, a5, a6);
    }

    @Override
    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, ImageObserver a5) {
        return delegate.drawImage(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, Color a9, ImageObserver a10) {
        // Destination corners are a1 to a4 and source corners a5 to a8, with a9 filling
        // transparent pixels.
        return delegate.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10);
    }

    @Override
    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, ImageObserver a9) {
        return delegate.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
    }

    @Override
    public void drawLine(int a0, int a1, int a2, int a3) {
        delegate.drawLine(a0, a1, a2, a3);
    }

    @Override
    public void drawOval(int a0, int a1, int a2, int a3) {
        delegate.drawOval(a0, a1, a2, a3);
    }

    @Override
    public void drawPolygon(int[] a0, int[] a1, int a2) {
        // The third argument is the point count; only that many leading entries of the two arrays
        // are used.
        delegate.drawPolygon(a0, a1, a2);
    }

    @Override
    public void drawPolyline(int[] a0, int[] a1, int a2) {
        delegate.drawPolyline(a0, a1, a2);
    }

    @Override
    public void drawRenderableImage(RenderableImage a0, AffineTransform a1) {
        delegate.drawRenderableImage(a0, a1);
    }

    @Override
    public void drawRenderedImage(RenderedImage a0, AffineTransform a1) {
        delegate.drawRenderedImage(a0, a1);
    }

    @Override
    public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
        delegate.drawRoundRect(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public void drawString(AttributedCharacterIterator a0, float a1, float a2) {
        delegate.drawString(a0, a1, a2);
    }

    @Override
    public void drawString(AttributedCharacterIterator a0, int a1, int a2) {
        delegate.drawString(a0, a1, a2);
    }

    @Override
    public void drawString(String a0, float a1, float a2) {
        delegate.drawString(a0, a1, a2);
    }

    @Override
    public void drawString(String a0, int a1, int a2) {
        delegate.drawString(a0, a1, a2);
    }

    @Override
    public void fill(Shape a0) {
        delegate.fill(a0);
    }

    @Override
    public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) {
        delegate.fillArc(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public void fillOval(int a0, int a1, int a2, int a3) {
        delegate.fillOval(a0, a1, a2, a3);
    }

    @Override
    public void fillPolygon(int[] a0, int[] a1, int a2) {
        delegate.fillPolygon(a0, a1, a2);
    }

    @Override
    public void fillRect(int a0, int a1, int a2, int a3) {
        delegate.fillRect(a0, a1, a2, a3);
    }

    @Override
    public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
        delegate.fillRoundRect(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public Color getBackground() {
        // Getters report the delegate's current state, so values set through this wrapper before a
        // delegate swap are not seen after it.
        return delegate.getBackground();
    }

    @Override
    public Shape getClip() {
        return delegate.getClip();
    }

    @Override
    public Rectangle getClipBounds() {
        // May be null when the delegate has no clip set, as Graphics allows.
        return delegate.getClipBounds();
    }

    @Override
    public Color getColor() {
        return delegate.getColor();
    }

    @Override
    public Composite getComposite() {
        return delegate.getComposite();
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return delegate.getDeviceConfiguration();
    }

    @Override
    public Font getFont() {
        return delegate.getFont();
    }

    @Override
    public FontMetrics getFontMetrics(Font a0) {
        return delegate.getFontMetrics(a0);
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        return delegate.getFontRenderContext();
    }

    @Override
    public Paint getPaint() {
        return delegate.getPaint();
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key a0) {
        return delegate.getRenderingHint(a0);
    }

    @Override
    public RenderingHints getRenderingHints() {
        return delegate.getRenderingHints();
    }

    @Override
    public Stroke getStroke() {
        return delegate.getStroke();
    }

    @Override
    public AffineTransform getTransform() {
        // Returns a copy of the delegate's transform; changing the returned object does not move
        // later drawing.
        return delegate.getTransform();
    }

    @Override
    public boolean hit(Rectangle a0, Shape a1, boolean a2) {
        // Hit testing runs in the delegate's device space; a2 chooses the stroked outline instead
        // of the filled shape.
        return delegate.hit(a0, a1, a2);
    }

    @Override
    public void rotate(double a0) {
        // Transform changes accumulate on the delegate and stay there after an item is painted
        // unless the caller restores them, for example with setTransform.
        delegate.rotate(a0);
    }

    @Override
    public void rotate(double a0, double a1, double a2) {
        // Rotates by a0 radians about the point at a1, a2.
        delegate.rotate(a0, a1, a2);
    }

    @Override
    public void scale(double a0, double a1) {
        delegate.scale(a0, a1);
    }

    @Override
    public void setBackground(Color a0) {
        delegate.setBackground(a0);
    }

    @Override
    public void setClip(Shape a0) {
        // setClip replaces the clip outright, while clip and clipRect above only narrow it.
        delegate.setClip(a0);
    }

    @Override
    public void setClip(int a0, int a1, int a2, int a3) {
        delegate.setClip(a0, a1, a2, a3);
    }

    @Override
    public void setColor(Color a0) {
        delegate.setColor(a0);
    }

    @Override
    public void setComposite(Composite a0) {
        delegate.setComposite(a0);
    }

    @Override
    public void setFont(Font a0) {
        delegate.setFont(a0);
    }

    @Override
    public void setPaint(Paint a0) {
        delegate.setPaint(a0);
    }

    @Override
    public void setPaintMode() {
        delegate.setPaintMode();
    }

    @Override
    public void setRenderingHint(RenderingHints.Key a0, Object a1) {
        delegate.setRenderingHint(a0, a1);
    }

    @Override
    public void setRenderingHints(Map<?, ?> a0) {
        delegate.setRenderingHints(a0);
    }

    @Override
    public void setStroke(Stroke a0) {
        delegate.setStroke(a0);
    }

    @Override
    public void setTransform(AffineTransform a0) {
        delegate.setTransform(a0);
    }

    @Override
    public void setXORMode(Color a0) {
        // XOR mode stays on the delegate until setPaintMode is called, either through this wrapper
        // or directly on the delegate.
        delegate.setXORMode(a0);
    }

    @Override
    public void shear(double a0, double a1) {
        delegate.shear(a0, a1);
    }

    @Override
    public void transform(AffineTransform a0) {
        delegate.transform(a0);
    }

    @Override
    public void translate(double a0, double a1) {
        delegate.translate(a0, a1);
    }

    @Override
    public void translate(int a0, int a1) {
        // A separate override because Graphics declares the int form abstract; both translate
        // forms end up shifting the delegate's origin.
        delegate.translate(a0, a1);
    }

}
