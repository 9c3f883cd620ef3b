/*
 * ObjectCallback that posts each result to the controller's Ui inside an ImageRefreshTask built
 * from this forwarder and the result.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.ObjectCallback;

class ResultForwarder implements ObjectCallback {
   ResultForwarder(Controller controller) {
      this.controller = controller;
   }

   @Override
   public final void onResult(Object result) {
      this.controller.getUi().post(new ImageRefreshTask(this, result));
   }

   final Controller controller;
}
