/*
 * Callback that submits each result to the controller's UI as an OcrResultTask, which later
 * refreshes the status and actions for it.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.ObjectCallback;

class OcrResultHandler implements ObjectCallback {
    final Controller controller;

    OcrResultHandler(Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void onResult(Object result) {
        this.controller.getUi().submit(new OcrResultTask(this, result));
    }
}
