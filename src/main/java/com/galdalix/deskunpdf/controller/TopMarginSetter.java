/*
 * ParamsReceiver that copies element 0 of a margins array into the conversion parameters as the
 * top margin in points.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ParamsReceiver;

class TopMarginSetter implements ParamsReceiver {
   TopMarginSetter(Controller controller, float[] margins) {
      this.controller = controller;
      this.margins = margins;
   }

   @Override
   public final void accept(ConversionParams params) {
      // Element 0 is the top margin and element 1 feeds BottomMarginSetter, so both setters can
      // share one array.
      params.setTopMarginInPoints(this.margins[0]);
   }

   final float[] margins;
   final Controller controller;
}
