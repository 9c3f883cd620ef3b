/*
 * Keeps a selection rectangle drawn over a JPanel, plus the limits it must stay inside, and wires
 * a SelectionListener and a SelectionPainter to it. The constructor registers the listener for
 * key, mouse and motion events. Listener and painter read and write the package-private fields
 * directly, and the edit-state fields carry the drag snapshot and picked handle from one mouse
 * event to the next. setSelection clamps a proposal to the limits, stores it, notifies the
 * callback and repaints.
 */
package com.galdalix.swingapp.selection;

import com.galdalix.swingapp.resources.UiUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class SelectionOverlay {
   private JPanel panel;
   private SelectionPainter painter;
   /**
    * While null, setSelection stores proposals without clamping.
    */
   Rectangle2D.Float limits;
   Rectangle2D.Float selection;
   SelectionCallback callback;

   /* State required while the selection rect is being edited. */
   private Cursor cursor;
   Point originalOrigin;
   Point dragAnchor;
   Point originalSize;
   int handleType;
   int dirX, dirY;

   /** The square handles for edit are 9x9, 9 == 5*2 - 1
    * so that they can be odd-centered. (Divide by two to place
    * the center of the square onto the center of the rectangle.).
    */
   public static final int HANDLE_SIZE = 9;
   static final Color OUTSIDE_COLOR = new Color(0x80, 0, 0);

   static final Color HANDLE_COLOR = new Color(105, 105, 105);

   public SelectionOverlay(JPanel parent, SelectionCallback callback) {
      this.panel = parent;
      this.callback = callback;
      this.painter = new SelectionPainter(this);
      SelectionListener listener = new SelectionListener(this);
      this.panel.addKeyListener(listener);
      this.panel.addMouseListener(listener);
      this.panel.addMouseMotionListener(listener);
   }

   public final Rectangle2D.Float getLimits() {
      return UiUtil.copyRectangleFloat(this.limits);
   }

   public final void setLimits(Rectangle2D.Float limits) {
      this.limits = UiUtil.copyRectangleFloat(limits);
   }

   public final Rectangle2D.Float getSelection() {
      return UiUtil.copyRectangleFloat(this.selection);
   }

   public final void setSelection(Rectangle2D.Float selection) {
      // An equal rectangle returns early with no callback or repaint.
      if (selection.equals(this.selection)) {
         return;
      }

      if (this.limits != null) {
         // The first clamped selection seeds the stored one with the proposal, so the fallbacks
         // below have values.
         if (this.selection == null) {
            this.selection = UiUtil.copyRectangleFloat(selection);
         }

         // Edges are taken before x and y change, so they test the proposal as given.
         float right = selection.x + selection.width;
         float bottom = selection.y + selection.height;
         float minRight = this.limits.x + this.limits.width;
         float minBottom = this.limits.y + this.limits.height;

         boolean edited = false;
         if (selection.x < this.limits.x) {
            selection.x = this.limits.x;
            edited = true;
         }

         if (selection.y < this.limits.y) {
            selection.y = this.limits.y;
            edited = true;
         }

         // Overflow pushes the rectangle back using the stored width. For example, with limits 0
         // to 500, stored width 100 and proposed x 450, the right edge is 550 and x becomes 400.
         if (right > minRight) {
            selection.x = minRight - this.selection.width;
            edited = true;
         }

         if (bottom > minBottom) {
            selection.y = minBottom - this.selection.height;
            edited = true;
         }

         // A width or height at or below 27 pixels (three handles) puts that position back to the
         // stored one.
         float minWH = 3 * HANDLE_SIZE;
         if (selection.width <= minWH) {
            selection.x = this.selection.x;
            edited = true;
         }

         if (selection.height <= minWH) {
            selection.y = this.selection.y;
            edited = true;
         }

         // Any correction restores the stored size, so a clamped resize keeps the old size instead
         // of a partial one.
         if (edited) {
            selection.width = this.selection.width;
            selection.height = this.selection.height;
         }
      }
      // Clamping writes into the caller's rectangle; both listener calls pass a copy.
      this.selection = UiUtil.copyRectangleFloat(selection);
      this.callback.onSelectionChanged();
      this.panel.repaint();
   }

   public final void paint(Graphics2D g) {
      this.painter.paint(g);
   }

   //////// Geometry helper functions
   static Rectangle toAwtRect(Rectangle2D.Float r) {
      // Casts truncate; for example, 10.7 becomes 10.
      return new Rectangle((int) r.x, (int) r.y, (int) r.width, (int) r.height);
   }

   static Rectangle createRect(float x, float y, float width, float height) {
      return new Rectangle((int) x, (int) y, (int) width, (int) height);
   }

   void setCursorType(int type) {
      // handleType is the value mouseDragged switches on.
      handleType = type;
      this.cursor = Cursor.getPredefinedCursor(type);
      panel.setCursor(this.cursor);
   }
}
