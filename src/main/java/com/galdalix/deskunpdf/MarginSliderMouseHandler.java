/*
 * Lets the user drag a horizontal handle over a page preview to change the top or bottom margin,
 * and one class serves both sliders by comparing itself with the page image's topSlider.
 * setPosition places the handle, and through buildPath it registers this handler for mouse and
 * motion events on the page image the first time. A press inside the handle outline, accepted only
 * while the page image reports tool 1 selected, records the start y and the current margin. Each
 * drag scales the pixel offset, clamps it and applies it, and release ends the drag.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.stingray.docrender.ConversionParams;
import javax.swing.event.MouseInputAdapter;
import com.galdalix.swingapp.resources.UiUtil;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;

class MarginSliderMouseHandler extends MouseInputAdapter {
	
	 @Override
	 public final void mouseDragged(MouseEvent evt) {
		 
		 Controller controller = pageImage.getController();
         ConversionParams params = controller.getEffectiveParams();
       
	        // A dragStartY of -1 means no drag is in progress, so motion that did not start on the
	        // handle is ignored.
	        if (dragStartY != -1) {
	            dragY = evt.getY();
	            buildPath();
	            pageImage.invalidate();
	            int dx = pageImage.scaleValue(dragY - dragStartY, range, false);
	            Dimension pageDim = pageImage.getPageDimensions();
                // Moving down grows the top margin but shrinks the bottom one, which is measured
                // up from the lower edge: with startMargin 50 and dx 10 the top slider gives 60
                // and the bottom slider 40.
                float newHeight = (this == pageImage.topSlider ? startMargin + dx :  startMargin - dx);
                // Clamp into the range 0 to page height before checking against the opposite
                // margin.
                if (newHeight < 0) newHeight = 0;
                else if (newHeight > pageDim.height) newHeight = pageDim.height;
                // A margin that would meet or cross the opposite margin is rejected. For example,
                // with a page height of 800 and a bottom margin of 100, any top margin of 700 or
                // more is refused and the previous value stays.
                boolean ok = true;
                if ((this == pageImage.topSlider) && (newHeight >= (pageDim.height - params.getBottomMarginInPoints())))
                    ok = false;
                else if ((this != pageImage.topSlider) && (newHeight >= (pageDim.height - params.getTopMarginInPoints())))
                    ok = false;
                if (ok) {
                	if(this == pageImage.topSlider)pageImage.setTopMargin(newHeight);
                	else pageImage.setBottomMargin(newHeight);
                	// Spinners are only asked to update when a margin was actually applied.
                	controller.handleUiEvent("UpdateSpinners", null);
                }
                    
	        }
		 
	 
	 }
      
       @Override
       public final void mousePressed(MouseEvent evt){
		 ConversionParams params = pageImage.getController().getEffectiveParams();
	        // The margin read at press time becomes the base to which later drag offsets are
	        // added.
	        if (pageImage.isToolSelected(1)) {
	            GeneralPath p = createPath(x, y);
	            if (handlePath != null && p.contains(evt.getX(), evt.getY())) {
	                dragStartY = evt.getY();
	                dragY = evt.getY();
	                startMargin = (this == pageImage.topSlider ? params.getTopMarginInPoints() : params.getBottomMarginInPoints());
	            }
	        }
	 }
      
       
      @Override
      public final void mouseReleased(MouseEvent evt){
	 // Resetting both values to -1 ends the drag, so motion is ignored until the next press on the
	 // handle.
	 if (dragStartY != -1) {
         dragStartY = -1;
         dragY = -1;
         buildPath();
 	  }
      }
		 
    
       
	    MarginSliderMouseHandler(PreviewPageImage pg){
	    	pageImage = pg;
	    	loadImage();
	    }
  
  
		
		/**
		 * Moves the handle to a new x, y and drag range and rebuilds its outline; the first call
		 * also attaches the mouse listeners.
		 */
		final void setPosition(int x1, int y1, int range1) {
	        x = x1;
	        y = y1;
	        range = range1;
	        buildPath();
	    }
	 
	    /**
	     * Draws nothing before a position has been set; otherwise it draws a line from the left
	     * edge to the handle and the pointer image 10 pixels above y.
	     */
	    final void paintHandle(Graphics2D g) {
	        if (handlePath == null)
	            return;
	        g.setColor(PreviewPageImage.SLIDER_COLOR);
	        g.setColor(PreviewPageImage.SLIDER_COLOR);
	        g.drawLine(0, y, x, y);
	        g.drawImage(handleImage, x, y - 10, null);
	    }
	    
	    final void loadImage() {
	        handleImage = UiUtil.getIcon("image.margins.pointer").getImage();
	    }
	    
	    
	    
	    
 private void buildPath() {
        // handlePath is never reset to null once built, so the two listeners are attached exactly
        // once per handler.
        if (handlePath == null) {
        	pageImage.addMouseListener(this);
            pageImage.addMouseMotionListener(this);
        }
        // Pointer outline: the tip is at (x, y), followed by a box 15 pixels wide and 12 tall
        // running from x+5 to x+20.
        handlePath = new GeneralPath();
        handlePath.moveTo(x, y);
        handlePath.lineTo(x + 5, y - 6);
        handlePath.lineTo(x + 20, y - 6);
        handlePath.lineTo(x + 20, y + 6);
        handlePath.lineTo(x + 5, y + 6);
        handlePath.closePath();
    }
 
 private GeneralPath createPath(int x1, int y1) {
     GeneralPath result = new GeneralPath();
     result.moveTo(x1, y1);
     result.lineTo(x1 + 5, y1 - 6);
     result.lineTo(x1 + 20, y1 - 6);
     result.lineTo(x1 + 20, y1 + 6);
     result.lineTo(x1 + 5, y1 + 6);
     result.closePath();
     return result;
 }

 private int x;
    private int y;
 /**
  * -1 marks no drag in progress; mousePressed sets it and mouseReleased clears it.
  */
 private int dragStartY = -1;
 private int dragY = -1;
 /**
  * Margin in points at press time; each drag result is startMargin plus or minus the scaled
  * offset.
  */
 private float startMargin;
 /**
  * Range passed to scaleValue when converting drag pixels.
  */
 private int range;

 private GeneralPath handlePath;
 private Image handleImage;
 
 final PreviewPageImage pageImage;

}
