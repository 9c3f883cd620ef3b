package com.galdalix.stingray.docrender;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A rendering command for simple shapes.
 */
class ShapeCommand implements Drawable
{
   final int id;
   final Rectangle bounds;
   final boolean fill;
   final Shape shape;
   final PageRenderer owner;

   ShapeCommand(PageRenderer owner, int id, Rectangle bounds, boolean fill, 
      Shape shape)
   {
      this.owner = owner;
      this.id = id;
      this.bounds = bounds;
      this.fill = fill;
      this.shape = shape;
   }

   @Override
   public int getOrder()
   {
      return id;
   }

   @Override
   public final int getType()
   {
      // The overscale factor, used by renderOp to size the raster buffer.
      return owner.conversionParams.getAdvancedImageOptions()
         .getOverscaleFactor();
   }

   @Override
   public final Rectangle getBounds()
   {
      return bounds;
   }

   /*
    * The client should restore the original state.
    */
   @Override
   public final void paint(Graphics2D imageBuffer0)
   {
      // apply the transform of the renderer's graphics
      imageBuffer0.transform(owner.graphics.getTransform());

      // match the current stroke otherwise no line styles allowed
      imageBuffer0.setStroke(owner.graphics.getStroke());

      // Transform and stroke are read from the renderer at paint time, not when the command was
      // built.
      if (fill)
      {
         imageBuffer0.fill(shape);
      }
      else
      {
         imageBuffer0.draw(shape);
      }
   }

   // nothing to release
   @Override
   public final void dispose()
   {
   }
}
