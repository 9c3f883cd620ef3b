/*
 * Adapts Graphics2D calls into calls on an ImagePainter, which receives filled or stroked shapes,
 * text with coordinates, and images with a placement transform and background colour. State
 * changes such as paint, transform, clip and hints are stored in a GraphicsState2 rather than sent
 * to the painter. The clip is kept in device space, mapped through the transform on the way in and
 * through its inverse on the way out. saveState and restoreState capture and reapply only the
 * transform and clip. Many primitive operations throw UnsupportedOperationException.
 */
package com.galdalix.stingray.docrender;

import java.awt.AlphaComposite;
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
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderContext;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.HashMap;
import java.util.Map;

import javolution.text.TextBuilder;

import com.galdalix.awt.image.ColorXorComposite;

/**
 * Graphics2D that forwards shapes, images and text to an ImagePainter and keeps its
 * drawing state in a GraphicsState2. Many primitive operations are not supported.
 */
class RenderGraphics extends Graphics2D implements PageCanvas, TransformableGraphics {

   /**
    * Receives every shape, string and image drawn through this object.
    */
   private ImagePainter painter;

   /**
    * Handed out unchanged by getRenderTarget.
    */
   private RenderTarget resources;

   private GraphicsState2 state;

   @Override
   public final void draw(Shape shape) {
      paintShape(shape, false);
   }

   @Override
   public final boolean drawImage(Image image, AffineTransform transform, ImageObserver observer) {
      // The stored background colour becomes the image background, and the observer is not
      // forwarded.
      return paintImage(image, transform, this.state.getColor(), observer);
   }

   @Override
   public final void drawImage(BufferedImage bufferedImage, BufferedImageOp bufferedImageOp, int x, int y) {
      // Filtering with a null destination makes the op create a new image. The result is drawn
      // through the int overload, which places it at (x, y) without scaling.
      bufferedImage = bufferedImageOp.filter(bufferedImage, null);
      drawImage(bufferedImage, x, y, null);
   }

   @Override
   public final void drawRenderedImage(RenderedImage image, AffineTransform transform) {
      BufferedImage bi;
      if (image instanceof BufferedImage) {
         bi = (BufferedImage) image;
      }
      else {
         // Only BufferedImage is accepted; any other RenderedImage fails here.
         throw new IllegalArgumentException(image.getClass().getName());
      }
      drawImage(bi, transform, null);
   }

   @Override
   public final void drawRenderableImage(RenderableImage image, AffineTransform transform) {
      // createRendering has already applied the transform, so the result is drawn with the
      // identity transform.
      RenderedImage i = image.createRendering(new RenderContext(transform));
      drawRenderedImage(i, new AffineTransform());
   }

   @Override
   public final void drawString(String str, int x, int y) {
      drawString(str, (float) x, (float) y);
   }

   @Override
   public final void drawString(String str, float x, float y) {
      // The coordinates go to the painter as given; this method applies no transform to them.
      this.painter.drawString(str, x, y);
   }

   @Override
   public final void drawString(AttributedCharacterIterator iterator, int x, int y) {
      // The attributes are dropped, and only the characters are drawn.
      drawString(toText(iterator), x, y);
   }

   @Override
   public final void drawString(AttributedCharacterIterator iterator, float x, float y) {
      // Float coordinates are truncated toward zero before drawing, so 3.7 becomes 3.
      drawString(iterator, (int) x, (int) y);
   }

   @Override
   public final void fill(Shape shape) {
      paintShape(shape, true);
   }

   @Override
   public final boolean hit(Rectangle user, Shape shape, boolean onStroke) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final GraphicsConfiguration getDeviceConfiguration() {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void setComposite(Composite comp) {
      this.state.setComposite(comp);
   }

   @Override
   public final void setPaint(Paint paint) {
      // A null paint is ignored, and the previous paint stays in effect.
      if (paint == null) {
         return;
      }
      this.state.setPaint(paint);
   }

   @Override
   public final void setStroke(Stroke s) {
      this.state.setStroke(s);
   }

   @Override
   public final void setRenderingHint(RenderingHints.Key key, Object value) {
      this.state.putHint(key, value);
   }

   @Override
   public final Object getRenderingHint(RenderingHints.Key hintKey) {
      return this.state.getHints().get(hintKey);
   }

   @Override
   public final void setRenderingHints(Map hints) {
      // Starts from the defaults before adding the caller's map, so a default key the map leaves
      // out reverts to its default value rather than keeping the old one.
      this.state.setHints(RenderGraphics.defaultHints());
      addRenderingHints(hints);
   }

   @SuppressWarnings("unchecked")
   @Override
   public final void addRenderingHints(Map hints) {
      this.state.addHints(new RenderingHints(hints));
   }

   @Override
   public final RenderingHints getRenderingHints() {
      // Returns the state's own object, so changes made to it by the caller change this graphics'
      // hints.
      return this.state.getHints();
   }

   @Override
   public final void translate(int x, int y) {
      translate((double) x, (double) y);
   }

   @Override
   public final void translate(double tx, double ty) {
      // Translate, rotate, scale and shear all go through transform, which concatenates, so each
      // new operation applies to user coordinates before the transforms already set.
      transform(AffineTransform.getTranslateInstance(tx, ty));
   }

   @Override
   public final void rotate(double theta) {
      transform(AffineTransform.getRotateInstance(theta));
   }

   @Override
   public final void rotate(double theta, double x, double y) {
      transform(AffineTransform.getRotateInstance(theta, x, y));
   }

   @Override
   public final void scale(double sx, double sy) {
      transform(AffineTransform.getScaleInstance(sx, sy));
   }

   @Override
   public final void shear(double shx, double shy) {
      transform(AffineTransform.getShearInstance(shx, shy));
   }

   @Override
   public final void transform(AffineTransform tx) {
      this.state.applyTransform(tx);
   }

   @Override
   public final void setTransform(AffineTransform transform) {
      this.state.setTransform(transform);
   }

   @Override
   public final AffineTransform getTransform() {
      // Returns a copy, so callers cannot alter the stored matrix.
      if (this.state.getTransform() == null) {
         return null;
      } 
      return new AffineTransform(this.state.getTransform());
   }

   @Override
   public final Paint getPaint() {
      return this.state.getPaint();
   }

   @Override
   public final Composite getComposite() {
      if (this.state.getComposite() == null) {
         // A composite that was never set is reported as SrcOver.
         return AlphaComposite.SrcOver;
      } 
      return this.state.getComposite();
   }

   @Override
   public final void setBackground(Color color) {
      // A null background becomes white. The background is also the default background colour for
      // drawn images.
      if (color == null) {
         color = Color.WHITE;
      }
      this.state.setColor(color);
   }

   @Override
   public final Color getBackground() {
      return this.state.getColor();
   }

   @Override
   public final Stroke getStroke() {
      return this.state.getStroke();
   }

   /**
    * The argument arrives in user space and is mapped to device space with the current transform,
    * because the stored clip is kept in device space. An existing clip is intersected with the new
    * shape, so a clip can only shrink here, unless a null shape clears it.
    */
   @Override
   public final void clip(Shape user) {
      // do the transform
      if (user != null) {
         user = this.state.getTransform().createTransformedShape(user);
      }

      Shape clip;
      // A null shape clears the clip; otherwise the old and new shapes are intersected. For
      // example, a stored clip spanning x 0 to 100 and a new shape spanning x 50 to 150 leave x 50
      // to 100.
      if (this.state.getClip() == null || user == null) {
         clip = user;
      }
      else {
         Area area = new Area(this.state.getClip());
         Area add = new Area(user);
         area.intersect(add);
         // Converted back to a GeneralPath so the stored clip is an ordinary Shape.
         clip = new GeneralPath(area);
      }
      this.state.setClip(clip);

   }

   @Override
   public final FontRenderContext getFontRenderContext() {
         // Antialiasing and fractional metrics are always true here, whatever the rendering hints
         // say.
         return new FontRenderContext(this.state.getTransform(), true, true);
   }

   public final void drawGlyphVector(GlyphVector g, float x, float y) {
      throw new UnsupportedOperationException();
   }

   public final Graphics create() {
      throw new UnsupportedOperationException();
   }

   /* ---------------------------------------------------
   ---------- PROPERTIES --------------------------------
      -------------------------------------------------
    */

   @Override
   public final Color getColor() {
      final Paint paint = this.state.getPaint();
      // Any paint that is not a Color, such as a gradient, is reported as white.
      return paint instanceof Color ? (Color) paint : Color.WHITE;
   }

   @Override
   public final void setColor(Color color) {
      if (color == null) {
         // A null colour falls back to black. The colour becomes the paint, not the background.
         color = Color.BLACK;
      }
      this.state.setPaint(color);
   }

   @Override
   public final void setPaintMode() {
      // Goes through the state's composite handling, which multiplies the paint alpha by 1.0 and
      // so leaves it unchanged.
      setComposite(AlphaComposite.SrcOver);
   }

   @Override
   public final void setXORMode(Color c1) {
      setComposite(new ColorXorComposite(c1));
   }

   @Override
   public final Font getFont() {
      return this.state.getFont();
   }

   @Override
   public final void setFont(Font font) {
      this.state.setFont(font);
   }

   @Override
   public final FontMetrics getFontMetrics(Font f) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final Rectangle getClipBounds() {
      // These bounds are in device space, unlike getClip, which maps the clip back into user
      // space.
      if (this.state.getClip() == null) {
         return null;
      } 
      return this.state.getClip().getBounds();
   }

   @Override
   public final void clipRect(int x, int y, int width, int height) {
      clip(new Rectangle(x, y, width, height));
   }

   @Override
   public final void setClip(int x, int y, int width, int height) {
      setClip(new Rectangle(x, y, width, height));
   }

   @Override
   public final Shape getClip() {
      try {
         final Shape clip = this.state.getClip();
         // Maps the device-space clip back through the inverse of the current transform. If the
         // transform cannot be inverted, the method reports no clip.
         return clip == null ? null : this.state.transform.createInverse().createTransformedShape(clip);
      } catch (NoninvertibleTransformException e) {
         return null;
      }
   }

   @Override
   public final void setClip(Shape clip) {
      if (clip != null) {
         // Replaces the clip instead of intersecting it; the shape is mapped into device space
         // first.
         this.state.setClip(this.state.getTransform().createTransformedShape(clip));
      }
      else {
         this.state.setClip((Shape) null);
      }
   }

   @Override
   public final void copyArea(int x, int y, int width, int height, int dx, int dy) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void drawLine(int x1, int y1, int x2, int y2) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void fillRect(int x, int y, int width, int height) {
      fill(new Rectangle(x, y, width, height));
   }

   @Override
   public final void clearRect(int x, int y, int width, int height) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      throw new UnsupportedOperationException();

   }

   @Override
   public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void drawOval(int x, int y, int width, int height) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void fillOval(int x, int y, int width, int height) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean drawImage(Image img, int x, int y, ImageObserver observer) {
      // The size is read only to be forwarded; the final overload draws the image unscaled at the
      // destination origin.
      return drawImage(img, x, y, img.getWidth(null), img.getHeight(null), null);
   }

   @Override
   public final boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
      return drawImage(img, x, y, width, height, this.state.getColor(), observer);
   }

   @Override
   public final boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
      return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), bgcolor, observer);
   }

   @Override
   public final boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
      // Converts origin and size into corner form: x 10 with width 20 gives dx2 30, and the source
      // spans 0 to 20.
      return drawImage(img, x, y, x + width, y + height, 0, 0, width, height, bgcolor, observer);
   }

   @Override
   public final boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
      return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, this.state.getColor(), observer);
   }

   @Override
   public final boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
      // only the destination origin is used; the image is drawn unscaled
      return paintImage(img, AffineTransform.getTranslateInstance(dx1, dy1), bgcolor, observer);
   }

   @Override
   public final void dispose() {
   }

   @Override
   public final RenderTarget getRenderTarget() {
      return this.resources;
   }

   @Override
   public final Rectangle2D getBounds2D() {
      return this.state.getVisibleArea();
   }

   @Override
   public final void setBounds2D(Rectangle2D bounds) {
      if (bounds != null) {
         // Stores a copy, so later changes to the caller's rectangle do not move the visible area.
         bounds = (Rectangle2D) bounds.clone();
      } 
      this.state.setVisibleArea(bounds);
   }

   @Override
   public final void beginCanvas() {
      // Each canvas starts from the reset state: identity transform, no clip, default hints and a
      // black paint.
      this.state.reset();
   }

   @Override
   public final void endCanvas() {
   }

   /*
    * internal API
    */
   RenderGraphics(ImagePainter painter, RenderTarget resources) {
      this.painter = painter;
      this.resources = resources;
      // The state needs this object as its owner, because setting a composite writes back into the
      // paint colour.
      this.state = new GraphicsState2(this);
   }

   final TransformSource saveState() {
      // Captures the clip in user space together with a copy of the transform; nothing else of the
      // state is saved.
      return new TransformedShape(getClip(), getTransform());
   }

   final void restoreState(TransformSource state) {
      // Only objects made by saveState can be passed in.
      TransformedShape state2 = (TransformedShape) state;
      // The transform must be restored before the clip, because setClip maps the user-space clip
      // through the current transform; the reverse order would map it with the wrong matrix.
      setTransform(state2.transform);
      setClip(state2.shape);
   }

   static RenderingHints defaultHints() {
      // Builds a new object on each call, so states never share one hints map.
      Map<RenderingHints.Key, Object> map = new HashMap<RenderingHints.Key, Object>();
      map.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);
      map.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
      map.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
      map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      map.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
      return new RenderingHints(map);
   }

   private static String toText(CharacterIterator iterator) {
      TextBuilder builder = new TextBuilder();
      for (char ch = iterator.first(); ch != '\uFFFF'; ch = iterator.next()) {
         builder.append(ch);
      }
      return builder.toString();
   }

   private boolean paintImage(Image img, AffineTransform tx, Color bgcolor, ImageObserver observer) {
      // The observer is not passed on, and the painter's result is returned as the drawImage
      // result.
      return this.painter.drawImage(img, tx, bgcolor);
   }

   private void paintShape(Shape shape, boolean fill) {
      this.painter.drawShape(shape, fill);
   }

}
