/*
 * ParamsReceiver that copies element 1 of a margins array into the conversion parameters as the
 * bottom margin in points.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ParamsReceiver;

class BottomMarginSetter implements ParamsReceiver {
   BottomMarginSetter(Controller controller, float[] margins) {
      this.controller = controller;
      this.margins = margins;
   }

   @Override
   public final void accept(ConversionParams params) {
      // The array is read when accept runs, not when the setter is built, so later writes to it
      // are seen; it needs at least two elements.
      params.setBottomMarginInPoints(this.margins[1]);
   }

   final float[] margins;
   final Controller controller;
}
