/*
 * Receives conversion parameters and sets their table bounds from the rectangle given at
 * construction, passing it through UiUtil.copyRectangleFloat rather than handing it over directly.
 */
package com.galdalix.deskunpdf;

import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ParamsReceiver;
import com.galdalix.swingapp.resources.UiUtil;

import java.awt.geom.Rectangle2D;

class TableBoundsUpdater implements ParamsReceiver {
	
	
	TableBoundsUpdater(PreviewPageImage pg,Rectangle2D.Float tab ){
		pageImage = pg;
		bounds = tab;
	}
	
	
  @Override
  public void accept(ConversionParams arg0){
		
	  arg0.setTableBounds(UiUtil.copyRectangleFloat(  bounds) );
	
 }
	
 final Rectangle2D.Float bounds;
 final PreviewPageImage pageImage;
}
