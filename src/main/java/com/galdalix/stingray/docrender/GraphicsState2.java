/*
 * Keeps the current paint, stroke, colour, clip, transform, font, composite, hints and visible
 * area for one RenderGraphics, which reads and writes them through package-private accessors. A
 * state is either built fresh through reset or copied from another state for a given owner.
 * Setting an AlphaComposite writes back into the owner's paint colour, so owner and state call
 * into each other. Changes to hints, transform and clip pass through private hooks.
 */
package com.galdalix.stingray.docrender;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * Holds the drawing state of a RenderGraphics.
 */
class GraphicsState2 {

   private Paint paint;

   private Stroke stroke;

   private Color color;

   /**
    * Held in device space, because RenderGraphics maps user shapes through the current transform
    * before storing them.
    */
   private Shape clip;

   AffineTransform transform;

   private Font font;

   private Composite composite;

   private RenderingHints hints;

   private Rectangle2D visibleArea;

   final RenderGraphics owner;

   GraphicsState2(final RenderGraphics owner) {
      this.owner = owner;
      reset();
   }

   @SuppressWarnings("unchecked")
   GraphicsState2(final RenderGraphics owner, final GraphicsState2 instance) {
      this.owner = owner;
      setPaint(instance.getPaint());
      setStroke(instance.getStroke());
      setColor(instance.getColor());
      setClip(instance.getClip());
      if (instance.getTransform() != null) {
         setTransform((AffineTransform) instance.getTransform().clone());
      } 
      setFont(instance.getFont());
      // Skipped when null, because setComposite throws for anything that is not an AlphaComposite,
      // null included.
      if (instance.getComposite() != null) {
         setComposite(instance.getComposite());
      } 
      // Copies the hints into a new map, since addHints and putHint change the map in place and
      // the two states must not share it.
      setHints(new RenderingHints((Map) instance.getHints()));
      if (instance.getVisibleArea() != null) {
         setVisibleArea((Rectangle2D) instance.getVisibleArea().clone());
      } 
   }

   final Color getColor() {
      return this.color;
   }

   final void setColor(final Color color) {
      this.color = color;
   }

   final Shape getClip() {
      return this.clip;
   }

   final void setClip(final Shape clip) {
      this.clip = clip;
      onClipChanged();
   }

   final Composite getComposite() {
      return this.composite;
   }

   final void setComposite(final Composite composite) {
      this.composite = composite;
      if (composite instanceof AlphaComposite) {
         final AlphaComposite ac = (AlphaComposite) composite;
         final Color current = this.owner.getColor();
         // Scales the alpha of the owner's current paint colour by the composite alpha and leaves
         // RGB unchanged: a colour with alpha 200 and a composite alpha of 0.5 ends with alpha
         // 100. A paint that is not a Color is read as white, so it becomes white with the scaled
         // alpha.
         this.owner.setColor(new Color(current.getRed(), current.getGreen(), current.getBlue(), (int) (ac.getAlpha() * current.getAlpha())));
      }
      else {
         throw new UnsupportedOperationException();
      }
   }

   final Font getFont() {
      return this.font;
   }

   final void setFont(final Font font) {
      this.font = font;
   }

   final RenderingHints getHints() {
      return this.hints;
   }

   final void setHints(final RenderingHints hints) {
      this.hints = hints;
      onHintsChanged();
   }

   final void addHints(final RenderingHints hints) {
      this.hints.add(hints);
      onHintsChanged();
   }

   final void putHint(final RenderingHints.Key key, final Object value) {
      this.hints.put(key, value);
      onHintsChanged();
   }

   final Paint getPaint() {
      return this.paint;
   }

   final void setPaint(final Paint paint) {
      this.paint = paint;
   }

   final Stroke getStroke() {
      return this.stroke;
   }

   final void setStroke(final Stroke stroke) {
      this.stroke = stroke;
   }

   final Rectangle2D getVisibleArea() {
      return this.visibleArea;
   }

   final void setVisibleArea(final Rectangle2D area) {
      this.visibleArea = area;
   }

   final AffineTransform getTransform() {
      return this.transform;
   }

   final void setTransform(final AffineTransform tx) {
      // Stores a copy, so later changes to the caller's matrix do not reach this state.
      this.transform = new AffineTransform(tx);
      onTransformChanged();
   }

   final void concatenateTransform(final AffineTransform tx) {
      // Right-multiplies, so tx acts on coordinates before the existing transform does.
      this.transform.concatenate(tx);
      onTransformChanged();
   }

   final void applyTransform(final AffineTransform tx) {
      if (this.transform == null) {
         setTransform(new AffineTransform(tx));
      }
      else {
         concatenateTransform(tx);
      }
   }

   final void reset() {
      // Transparent black background; the paint used for drawing starts as opaque black.
      setColor(new Color(0, 0, 0, 0));
      setPaint((Paint) Color.BLACK);
      setFont((Font) null);
      setTransform(new AffineTransform());
      setStroke(new BasicStroke());
      setHints(RenderGraphics.defaultHints());
      // Assigned directly rather than through the setters: setComposite would throw on null, and
      // the clip hook does not run during reset.
      this.clip = null;
      this.composite = null;
      this.visibleArea = null;
   }

   final void sync() {
   }

   /*
    * Hooks called after the hints, transform or clip change
    */
   private void onHintsChanged() {
   }

   private void onTransformChanged() {
   }

   private void onClipChanged() {
   }

}
