/*
 * Paints the selection overlay: an outline of the selection inset by four pixels, a translucent
 * white veil over the parts of the overlay's limits outside that inset rectangle, and eight small
 * handle squares at its corners and edge midpoints. It reads the selection, limits and validity
 * callback from the shared overlay and changes none of them.
 */
package com.galdalix.swingapp.selection;

import com.galdalix.swingapp.resources.UiUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

class SelectionPainter {
   final SelectionOverlay overlay;

   SelectionPainter(SelectionOverlay overlay) {
      this.overlay = overlay;
   }

   /**
    * Paints the selection on the specified Graphics.
    *
    */
   public final void paint(Graphics2D g) {
      // Nothing is drawn while the overlay's callback reports it is not valid.
      if (!overlay.callback.isValid()){
         return;
      }

      g.setColor(SelectionOverlay.OUTSIDE_COLOR);
      // The hole is the selection shrunk by 4 on every side. A selection at (10, 10) sized 100 by
      // 50 gives a hole at (14, 14) sized 92 by 42.
      Rectangle2D.Float hole2D = UiUtil.copyRectangleFloat(overlay.selection);
      hole2D.x += 4.f;
      hole2D.width -= 8.f;
      hole2D.y += 4.f;
      hole2D.height -= 8.f;

      g.draw(SelectionOverlay.toAwtRect(hole2D));
      // Top and bottom strips span the full width of the limits above and below the hole. Left and
      // right strips cover only the hole's rows, so the four never overlap.
      Rectangle topRect = SelectionOverlay.createRect(overlay.limits.x, overlay.limits.y, overlay.limits.width, hole2D.y - overlay.limits.y);
      Rectangle bottomRect = SelectionOverlay.createRect(overlay.limits.x, hole2D.y + hole2D.height,
            overlay.limits.width, overlay.limits.y + overlay.limits.height - hole2D.y - hole2D.height);
      Rectangle leftRect = SelectionOverlay.createRect(overlay.limits.x, hole2D.y, hole2D.x - overlay.limits.x, hole2D.height);
      Rectangle rightRect = SelectionOverlay.createRect(hole2D.x + hole2D.width, hole2D.y,
            overlay.limits.x + overlay.limits.width - hole2D.x - hole2D.width, hole2D.height);

      // The composite is saved so the handles below are painted opaque after the veil.
      Composite originalComposite = g.getComposite();
      g.setColor(Color.WHITE);
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));

      // Veil the areas of the limits outside the selection.
      if (topRect.height > 0)
         g.fill(topRect);

      // Only the height is tested, so a zero-height strip, such as the top one when the hole
      // touches the top of the limits, is skipped.
      if (leftRect.height > 0)
         g.fill(leftRect);

      if (rightRect.height > 0)
         g.fill(rightRect);

      if (bottomRect.height > 0)
         g.fill(bottomRect);

      g.setComposite(originalComposite);

/* Handles */
      g.setColor(SelectionOverlay.HANDLE_COLOR);
      // Each handle starts 4 pixels before a hole corner or midpoint, which puts corner handles on
      // the selection's own edge.
      g.fill(SelectionOverlay.createRect(hole2D.x - 4, hole2D.y - 4, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE));
      g.fill(SelectionOverlay.createRect(hole2D.x - 4, hole2D.y + hole2D.height - 4, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE));
      // The cast binds before the subtraction and the shift after it, so a hole 92 wide places the
      // middle handles at (92 - 4) >> 1 = 44 pixels into the hole.
      g.fill(SelectionOverlay.createRect(hole2D.x + ((int) hole2D.width - 4 >> 1), hole2D.y - 4, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE));
      g.fill(SelectionOverlay.createRect(hole2D.x + ((int) hole2D.width - 4 >> 1), hole2D.y + hole2D.height - 4, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE));

      g.fill(SelectionOverlay.createRect(hole2D.x + hole2D.width - 4, hole2D.y - 4, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE));
      g.fill(SelectionOverlay.createRect(hole2D.x + hole2D.width - 4, hole2D.y + hole2D.height - 4, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE));

      g.fill(SelectionOverlay.createRect(hole2D.x - 4, hole2D.y + ((int) hole2D.height - 4 >> 1), SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE));
      g.fill(SelectionOverlay.createRect(hole2D.x + hole2D.width - 4, hole2D.y + ((int) hole2D.height - 4 >> 1), SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE));

   }
}
