/*
 * ConversionListener tied to one document and its PageConverter. On a state change with state 0,
 * it binds the document to the calling thread, takes a converter snapshot, and posts a
 * ViewRefresher that refreshes the controller's actions.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.ConversionListener;
import com.galdalix.deskunpdf.modelfacade.PageConverter;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

class LoadCallback implements ConversionListener {
   LoadCallback(Controller controller, PdfDocumentModel document, PageConverter monitor) {
      this.controller = controller;
      this.document = document;
      this.monitor = monitor;
   }

   @Override
   public final void onStateChanged(int state, int detail) {
      // All other states, and the detail value, are ignored.
      if(state == 0) {
         this.document.bindToCurrentThread();
         this.monitor.createSnapshot();
         this.controller.getUi().post(new ViewRefresher(this));
      }

   }

   final Controller controller;
   final PdfDocumentModel document;
   final PageConverter monitor;
}
