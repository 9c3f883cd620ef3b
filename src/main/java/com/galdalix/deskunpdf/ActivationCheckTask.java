/*
 * Submits the dialog's entered code to the activation manager and stores the resulting message in
 * the dialog's actMsg field for the progress poller.
 */
package com.galdalix.deskunpdf;

import com.galdalix.activation.ActivationManager;
import com.galdalix.activation.ActivationResult;

class ActivationCheckTask implements Runnable {
    final ActivationDialog dialog;

    ActivationCheckTask(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ActivationResult result = ActivationManager.requestActivation(dialog.activationCodeString);
        dialog.actMsg = result.getMessage();
        // An invalid result that still allows OCR gets the dialog's OCR warning instead of the
        // manager's message.
        if (!result.isValid() && result.isAllowOCR()) {
            dialog.actMsg = ActivationDialog.ocrActivationWarning;
        }
    }
}
