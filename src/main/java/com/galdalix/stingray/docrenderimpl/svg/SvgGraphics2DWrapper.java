/*
 * Gives the renderer one stable Graphics2D object while swapping in a fresh Batik SVGGraphics2D,
 * held in svg, for each page. beginCanvas first has the owning SvgRenderer stream the current svg
 * out, then builds a new SVG document and delegate. endCanvas only clears the active flag, so the
 * next beginCanvas starts another page. Nearly every drawing and state method forwards to
 * whichever svg is current, so those calls hit a null reference until beginCanvas has run once,
 * and graphics state set on one page does not carry into the next.
 */
package com.galdalix.stingray.docrenderimpl.svg;

import com.galdalix.stingray.docrender.PageCanvas;
import com.galdalix.stingray.docrender.RenderTarget;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.Writer;
import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.ext.awt.g2d.GraphicContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SvgGraphics2DWrapper extends Graphics2D implements PageCanvas {

    /**
     * Lets the owning renderer write out the previous page, then starts a
     * fresh SVG document for the next one.
     */
    @Override
    public final void beginCanvas() {
        // While a page is open, repeated calls do nothing: no page is written and the current
        // document stays in place.
        if (active)
            return;
        // Must come before svg is replaced, because the owner streams whatever getSvgGraphics
        // returns; on the very first call the owner has no page yet and only advances its index.
        owner.renderPage();
        // A DOM document in the SVG namespace with root element svg and no doctype, so each page
        // gets a document of its own.
        Document document = GenericDOMImplementation.getDOMImplementation().createDocument("http://www.w3.org/2000/svg", "svg", null);
        // The new delegate starts from its own defaults, so the transform, clip, paint and font
        // set on the previous page are gone.
        svg = new SVGGraphics2D(document);
        active = true;
    }

    @Override
    public final RenderTarget getRenderTarget() {
        // This canvas offers no separate render target.
        return null;
    }

    @Override
    public final void endCanvas() {
        // Nothing is written here; the page is streamed on the next beginCanvas or when the owner
        // finishes.
        active = false;
    }

    /**
     * True between beginCanvas and endCanvas; it keeps beginCanvas from flushing a page twice.
     */
    private boolean active = false;

    /**
     * Renderer that streams the pages; set once by the constructor.
     */
    private SvgRenderer owner;

    /**
     * Delegate for the current page; null until the first beginCanvas.
     */
    private SVGGraphics2D svg;

    /**
     * Kept only here and never passed to svg; null until setBounds2D is called.
     */
    private Rectangle2D bounds;

    @Override
    public final Rectangle2D getBounds2D() {
        return bounds;
    }

    @Override
    public final void setBounds2D(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    // ============================================================================================================
    // = Delegating wrapper methods
    // ============================================================================================================

    @Override
    public void addRenderingHints(Map hints) {
        // Each forwarding method uses svg as it is at call time, so after a page switch the same
        // call acts on the new document.
        svg.addRenderingHints(hints);
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        svg.clearRect(x, y, width, height);
    }

    @Override
    public void clip(Shape s) {
        svg.clip(s);
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        svg.clipRect(x, y, width, height);
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        svg.copyArea(x, y, width, height, dx, dy);
    }

    @Override
    public Graphics create() {
        // The returned Graphics comes from the current svg, not from this wrapper, so it keeps
        // drawing into that page's document and does not follow later page switches.
        return svg.create();
    }

    @Override
    public Graphics create(int x, int y, int width, int height) {
        // As with create(), the result is tied to the current page's delegate.
        return svg.create(x, y, width, height);
    }

    @Override
    public void dispose() {
        // Disposes only the current delegate; beginCanvas still replaces it, so a following page
        // gets a new one.
        svg.dispose();
    }

    @Override
    public void draw(Shape s) {
        svg.draw(s);
    }

    @Override
    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        svg.draw3DRect(x, y, width, height, raised);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        svg.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    @Override
    public void drawBytes(byte[] data, int offset, int length, int x, int y) {
        svg.drawBytes(data, offset, length, x, y);
    }

    @Override
    public void drawChars(char[] data, int offset, int length, int x, int y) {
        svg.drawChars(data, offset, length, x, y);
    }

    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        svg.drawGlyphVector(g, x, y);
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        svg.drawImage(img, op, x, y);
    }

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        return svg.drawImage(img, xform, obs);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return svg.drawImage(img, x, y, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return svg.drawImage(img, x, y, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        return svg.drawImage(img, x, y, width, height, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return svg.drawImage(img, x, y, width, height, observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        return svg.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        return svg.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        svg.drawLine(x1, y1, x2, y2);
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        svg.drawOval(x, y, width, height);
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        svg.drawPolygon(xPoints, yPoints, nPoints);
    }

    @Override
    public void drawPolygon(Polygon p) {
        svg.drawPolygon(p);
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        svg.drawPolyline(xPoints, yPoints, nPoints);
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        svg.drawRect(x, y, width, height);
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        svg.drawRenderableImage(img, xform);
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        svg.drawRenderedImage(img, xform);
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        svg.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        svg.drawString(iterator, x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        svg.drawString(iterator, x, y);
    }

    @Override
    public void drawString(String s, float x, float y) {
        svg.drawString(s, x, y);
    }

    @Override
    public void drawString(String s, int x, int y) {
        svg.drawString(s, x, y);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity equality, matching the identity hash code below, so the wrapper equals only
        // itself however svg changes.
        return this == obj;
    }

    @Override
    public void fill(Shape s) {
        svg.fill(s);
    }

    @Override
    public void fill3DRect(int x, int y, int width, int height, boolean raised) {
        svg.fill3DRect(x, y, width, height, raised);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        svg.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        svg.fillOval(x, y, width, height);
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        svg.fillPolygon(xPoints, yPoints, nPoints);
    }

    @Override
    public void fillPolygon(Polygon p) {
        svg.fillPolygon(p);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        svg.fillRect(x, y, width, height);
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        svg.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    @Override
    public void finalize() {
        // Finalizes only the current delegate; delegates of earlier pages are no longer reachable
        // from here.
        svg.finalize();
    }

    @Override
    public Color getBackground() {
        return svg.getBackground();
    }

    @Override
    public Shape getClip() {
        return svg.getClip();
    }

    @Override
    public Rectangle getClipBounds() {
        return svg.getClipBounds();
    }

    @Override
    public Rectangle getClipBounds(Rectangle r) {
        return svg.getClipBounds(r);
    }

    @Override
    public Rectangle getClipRect() {
        return svg.getClipRect();
    }

    @Override
    public Color getColor() {
        return svg.getColor();
    }

    @Override
    public Composite getComposite() {
        return svg.getComposite();
    }

    /**
     * Not part of Graphics2D; like the other un-annotated getters and setters here, it exposes an
     * SVGGraphics2D feature to code holding this type.
     */
    public List getDefinitionSet() {
        return svg.getDefinitionSet();
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return svg.getDeviceConfiguration();
    }

    @Override
    public Font getFont() {
        return svg.getFont();
    }

    @Override
    public FontMetrics getFontMetrics() {
        return svg.getFontMetrics();
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {
        return svg.getFontMetrics(f);
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        return svg.getFontRenderContext();
    }

    /**
     * The returned context belongs to the current delegate and is replaced along with it on each
     * page.
     */
    public GraphicContext getGraphicContext() {
        return svg.getGraphicContext();
    }

    @Override
    public Paint getPaint() {
        return svg.getPaint();
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return svg.getRenderingHint(hintKey);
    }

    @Override
    public RenderingHints getRenderingHints() {
        return svg.getRenderingHints();
    }

    public Element getRoot() {
        return svg.getRoot();
    }

    /**
     * Renamed overload of SVGGraphics2D.getRoot taking an element, forwarded unchanged.
     */
    public Element getRootFor(Element context) {
        return svg.getRoot(context);
    }

    @Override
    public Stroke getStroke() {
        return svg.getStroke();
    }

    public Element getTopLevelGroup() {
        return svg.getTopLevelGroup();
    }

    /**
     * Renamed overload of getTopLevelGroup taking a flag, forwarded unchanged.
     */
    public Element getTopLevelGroupOf(boolean indexed) {
        return svg.getTopLevelGroup(indexed);
    }

    @Override
    public AffineTransform getTransform() {
        return svg.getTransform();
    }

    @Override
    public int hashCode() {
        // Identity-based, so the value stays the same when beginCanvas swaps svg.
        return System.identityHashCode(this);
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        return svg.hit(rect, s, onStroke);
    }

    @Override
    public boolean hitClip(int x, int y, int width, int height) {
        return svg.hitClip(x, y, width, height);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        svg.rotate(theta, x, y);
    }

    @Override
    public void rotate(double theta) {
        svg.rotate(theta);
    }

    @Override
    public void scale(double sx, double sy) {
        svg.scale(sx, sy);
    }

    @Override
    public void setBackground(Color color) {
        svg.setBackground(color);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        svg.setClip(x, y, width, height);
    }

    @Override
    public void setClip(Shape clip) {
        svg.setClip(clip);
    }

    @Override
    public void setColor(Color c) {
        svg.setColor(c);
    }

    @Override
    public void setComposite(Composite comp) {
        svg.setComposite(comp);
    }

    @Override
    public void setFont(Font font) {
        svg.setFont(font);
    }

    @Override
    public void setPaint(Paint paint) {
        svg.setPaint(paint);
    }

    @Override
    public void setPaintMode() {
        svg.setPaintMode();
    }

    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        svg.setRenderingHint(hintKey, hintValue);
    }

    @Override
    public void setRenderingHints(Map hints) {
        svg.setRenderingHints(hints);
    }

    @Override
    public void setStroke(Stroke s) {
        svg.setStroke(s);
    }

    /**
     * Applies to the current delegate only; a new delegate made by beginCanvas does not get this
     * group.
     */
    public void setTopLevelGroup(Element topLevelGroup) {
        svg.setTopLevelGroup(topLevelGroup);
    }

    @Override
    public void setTransform(AffineTransform Tx) {
        svg.setTransform(Tx);
    }

    /**
     * Also set on the current delegate only, so it must be set again after each page switch.
     */
    public void setUnsupportedAttributes(Set attrset) {
        svg.setUnsupportedAttributes(attrset);
    }

    @Override
    public void setXORMode(Color c1) {
        svg.setXORMode(c1);
    }

    @Override
    public void shear(double shx, double shy) {
        svg.shear(shx, shy);
    }

    /**
     * The stream wrappers have distinct names, each mapping to one SVGGraphics2D.stream overload;
     * they write the current page and pass Batik's SVGGraphics2DIOException on to the caller.
     */
    public void streamElement(Element el, Writer writer, boolean useCss, boolean escaped) throws SVGGraphics2DIOException {
        svg.stream(el, writer, useCss, escaped);
    }

    public void streamElement(Element el, Writer writer) throws SVGGraphics2DIOException {
        svg.stream(el, writer);
    }

    /**
     * Writes the current page to the named file instead of through the owner's output sink.
     */
    public void streamFile(String filename, boolean useCss) throws SVGGraphics2DIOException {
        svg.stream(filename, useCss);
    }

    public void streamFile(String filename) throws SVGGraphics2DIOException {
        svg.stream(filename);
    }

    public void streamWriter(Writer writer, boolean useCss, boolean escaped) throws SVGGraphics2DIOException {
        svg.stream(writer, useCss, escaped);
    }

    public void streamWriter(Writer writer, boolean useCss) throws SVGGraphics2DIOException {
        svg.stream(writer, useCss);
    }

    public void streamWriter(Writer writer) throws SVGGraphics2DIOException {
        svg.stream(writer);
    }

    @Override
    public String toString() {
        // Reflects the current page's delegate rather than this wrapper, once one exists.
        return svg == null ? getClass().getName() : svg.toString();
    }

    @Override
    public void transform(AffineTransform Tx) {
        svg.transform(Tx);
    }

    @Override
    public void translate(double tx, double ty) {
        svg.translate(tx, ty);
    }

    @Override
    public void translate(int x, int y) {
        svg.translate(x, y);
    }

    public boolean usesUnsupportedAttributes(AttributedCharacterIterator aci) {
        return svg.usesUnsupportedAttributes(aci);
    }

    /**
     * Package-private; SvgRenderer creates its single wrapper in getGraphics and passes itself as
     * the owner.
     */
    SvgGraphics2DWrapper(SvgRenderer owner) {
        this.owner = owner;
    }

    /**
     * Lets SvgRenderer stream the current page; returns null before the first beginCanvas.
     */
    final SVGGraphics2D getSvgGraphics() {
        return svg;
    }
}
