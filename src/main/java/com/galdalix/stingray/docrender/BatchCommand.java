package com.galdalix.stingray.docrender;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A render command which paints the pending renderables of the parent
 * renderer.
 */
class BatchCommand implements Drawable
{
   final Rectangle bounds;
   final PageRenderer owner;

   BatchCommand(PageRenderer owner, Rectangle bounds)
   {
      this.owner = owner;
      this.bounds = bounds;
   }

   @Override
   public final int getOrder()
   {
      // With no renderables, the order stays Integer.MAX_VALUE. The minimum places the batch where
      // its earliest member sorted.
      int batchId = Integer.MAX_VALUE;

      // determine the least id in order to properly nest sort order
      for (int i = 0; i < owner.renderables.size(); i++)
      {
         Drawable op = (Drawable)owner.renderables.get(i);
         batchId = Math.min(batchId, op.getOrder());
      }

      return batchId;
   }

   @Override
   public final int getType()
   {
      return owner.conversionParams.getAdvancedImageOptions()
         .getOverscaleFactor();
   }

   @Override
   public final Rectangle getBounds()
   {
      return bounds;
   }

   @Override
   public final void paint(Graphics2D imageBuffer0)
   {
      // Reads the owner's live list, so painting must happen before the renderables are disposed.
      // Members paint in insertion order.
      for (int i = 0; i < owner.renderables.size(); i++)
      {
         Drawable op = (Drawable)owner.renderables.get(i);
         op.paint(imageBuffer0);
      }
   }

   @Override
   public final void dispose()
   {
      // this command does not hold references of its own
   }
}
