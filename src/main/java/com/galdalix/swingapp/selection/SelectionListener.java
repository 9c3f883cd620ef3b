/*
 * Turns keyboard and mouse input into changes of the overlay's selection rectangle. Mouse moves
 * find the handle under the pointer and store its cursor type and direction on the overlay. A
 * press inside the selection records the anchor point and the selection's origin and size. Drags
 * then compute a new rectangle from those saved values plus the pointer offset, and release clears
 * the anchor and picks the handle again. Arrow keys move the selection, or resize it with Shift.
 * Each change goes through overlay.setSelection on a fresh copy rather than editing the overlay's
 * rectangle in place.
 */
package com.galdalix.swingapp.selection;

import com.galdalix.swingapp.resources.UiUtil;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

class SelectionListener extends com.galdalix.swingapp.input.InputAdapter {
   final SelectionOverlay overlay;

   SelectionListener(SelectionOverlay overlay) {
      this.overlay = overlay;
   }

   @Override
   public final void keyPressed(KeyEvent e) {
      Rectangle2D.Float sel = UiUtil.copyRectangleFloat(overlay.selection);
      int dirX = 0, dirY = 0;

      // Each arrow key gives a unit step on one axis. Other keys leave both steps at zero, which
      // skips the update at the end.
      switch (e.getKeyCode()) {
         case KeyEvent.VK_LEFT:
            dirX = -1;
            break;
         case KeyEvent.VK_RIGHT:
            dirX = +1;
            break;
         case KeyEvent.VK_UP:
            dirY = -1;
            break;
         case KeyEvent.VK_DOWN:
            dirY = +1;
            break;
      }

      // Ctrl turns the step into ten pixels, so Ctrl+Right moves the selection 10 to the right and
      // Shift+Ctrl+Left shrinks its width by 10.
      if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0) {
         dirX *= 10;
         dirY *= 10;
      }

      if ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0) {
         // resize the selection rectangle (right and down).
         sel.width += dirX;
         sel.height += dirY;
      } else {
         sel.x += dirX;
         sel.y += dirY;
      }

      if (dirX != 0 || dirY != 0) {
         overlay.setSelection(sel);
      }
   }

   /* Mouse/selection interactions */
   @Override
   public void mouseDragged(MouseEvent e) {
      Rectangle2D.Float selection = UiUtil.copyRectangleFloat(overlay.selection);
      // Without an anchor from a press inside the selection, the copy stays equal and nothing is
      // set.
      if (overlay.dragAnchor != null) {
         Point curPt = new Point(e.getX(), e.getY());
         int dx = curPt.x - overlay.dragAnchor.x;
         int dy = curPt.y - overlay.dragAnchor.y;

         // Offsets are measured from the press point and applied to the origin and size saved at
         // press time. Each drag event therefore recomputes from the same start instead of adding
         // to the previous event's result.
         switch (overlay.handleType) {
            // With the default handle type the cursor is switched to move, then control falls
            // through into the move case.
            case Cursor.DEFAULT_CURSOR:
               overlay.setCursorType(Cursor.MOVE_CURSOR);
            case Cursor.MOVE_CURSOR:
               selection.x = overlay.originalOrigin.x + dx;
               selection.y = overlay.originalOrigin.y + dy;
               break;

            case Cursor.SE_RESIZE_CURSOR:
            case Cursor.W_RESIZE_CURSOR:
            case Cursor.NE_RESIZE_CURSOR:
            case Cursor.N_RESIZE_CURSOR:
            case Cursor.NW_RESIZE_CURSOR:
            case Cursor.S_RESIZE_CURSOR:
            case Cursor.SW_RESIZE_CURSOR:
            case Cursor.E_RESIZE_CURSOR:
               // Right and bottom handles only change size. Dragging the SE handle by (10, 5) adds
               // 10 to the width and 5 to the height, and a zero direction leaves that axis
               // unchanged.
               if (overlay.dirX >= 0 && overlay.dirY >= 0) {
                  selection.width = overlay.originalSize.x + (dx * overlay.dirX);
                  selection.height = overlay.originalSize.y + (dy * overlay.dirY);
               } else {
                  // and its a tough case where we have to move the
                  // base rect.
                  selection.x = overlay.originalOrigin.x;
                  selection.y = overlay.originalOrigin.y;

                  // A negative direction moves that edge with the pointer and shrinks the size by
                  // the same amount. With origin x 100, width 50 and dx 10 on the W handle, x
                  // becomes 110 and width 40.
                  if (overlay.dirX < 0) {
                     selection.x -= dx * overlay.dirX;
                  }
                  if (overlay.dirY < 0) {
                     selection.y -= dy * overlay.dirY;
                  }

                  selection.width = overlay.originalSize.x + (dx * overlay.dirX);
                  selection.height = overlay.originalSize.y + (dy * overlay.dirY);
               }
               break;
         }
      }
      // Only a real change reaches setSelection.
      if (!selection.equals(overlay.selection)) {
         overlay.setSelection(selection);
      }
   }

   @Override
   public final void mouseMoved(MouseEvent e) {
      updateHandle(e.getX(), e.getY());
   }

   @Override
   public final void mousePressed(MouseEvent e) {
      // Only a press inside the selection starts a drag, and the saved origin and size are
      // truncated to whole pixels.
      if (UiUtil.copyRectangleFloat(overlay.selection).contains(e.getX(), e.getY())) {
         overlay.dragAnchor = new Point(e.getX(), e.getY());
         overlay.originalOrigin = new Point((int) overlay.selection.x, (int) overlay.selection.y);
         overlay.originalSize = new Point((int) overlay.selection.width, (int) overlay.selection.height);
      } else {
         overlay.setCursorType(Cursor.DEFAULT_CURSOR);
      }
   }

   @Override
   public final void mouseReleased(MouseEvent e) {
      // Clearing the anchor makes further drags leave the selection alone until the next press
      // inside it.
      overlay.dragAnchor = null;

      // important: re-check handles (must not be in handle move state now).
      // update handle based on new cursor position.
      updateHandle(e.getX(), e.getY());
   }

   private void updateHandle(int x, int y) {
      // Outside the selection no handle applies, and dirX and dirY keep their last values.
      if (!overlay.selection.contains(x, y)) {
         overlay.setCursorType(Cursor.DEFAULT_CURSOR);
         return;
      }
      Rectangle awtRect = SelectionOverlay.toAwtRect(overlay.selection);
      // Each row is one handle box: its x, y, width and height, the direction pair stored on the
      // overlay, and the cursor type. Middle boxes sit at half the width or height less 4, so for
      // a selection at x 0 and width 100 the top and bottom middle boxes start at x 46.
      int[][] ranges = {
            // x, y, w, h, dx, dy, handleType
            {awtRect.x, awtRect.y, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE, -1, -1, Cursor.NW_RESIZE_CURSOR},
            {awtRect.x + (awtRect.width >> 1) - 4, awtRect.y, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE, 0, -1, Cursor.N_RESIZE_CURSOR},
            {awtRect.x, awtRect.y + awtRect.height - SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE, -1, +1, Cursor.SW_RESIZE_CURSOR},
            {awtRect.x + (awtRect.width >> 1) - 4, awtRect.y + awtRect.height - SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE, 0, +1, Cursor.S_RESIZE_CURSOR},
            {awtRect.x + awtRect.width - SelectionOverlay.HANDLE_SIZE, awtRect.y, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE, +1, -1, Cursor.NE_RESIZE_CURSOR},
            {awtRect.x, awtRect.y + (awtRect.height >> 1) - 4, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE, -1, 0, Cursor.W_RESIZE_CURSOR},
            {awtRect.x + awtRect.width - SelectionOverlay.HANDLE_SIZE, awtRect.y + awtRect.height - SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE, +1, +1, Cursor.SE_RESIZE_CURSOR},
            {awtRect.x + awtRect.width - SelectionOverlay.HANDLE_SIZE, awtRect.y + (awtRect.height >> 1) - 4, SelectionOverlay.HANDLE_SIZE, SelectionOverlay.HANDLE_SIZE, +1, 0, Cursor.E_RESIZE_CURSOR}
      };
      int type = Cursor.MOVE_CURSOR;

      // Rows are checked in order and the first box containing the point wins, which settles
      // overlaps on a small selection. A point inside the selection but in no box keeps the move
      // cursor and leaves dirX and dirY unchanged.
      for (int i = 0; i < ranges.length; ++i) {
         int[] elem = ranges[i];
         Rectangle subRect = new Rectangle(elem[0], elem[1], elem[2], elem[3]);
         if (subRect.contains(x, y)) {
            overlay.dirX = elem[4];
            overlay.dirY = elem[5];
            type = elem[6];
            break;
         }
      }
      overlay.setCursorType(type);
   }
}
