/*
 * Builds a contact-page query string that describes this installation and hands it to the dialog's
 * submitCode method.
 */
package com.galdalix.deskunpdf;

import com.galdalix.activation.ActivationManager;
import com.galdalix.common.app.AppInfo;
import com.galdalix.common.util.Utils;

class ContactUrlTask implements Runnable {
    final ActivationDialog dialog;

    ContactUrlTask(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        String url = "http://www.vendor.example/contact3.shtml?ddtype=" + ActivationManager.getProductType();
        // The entered code is attached only before main activation, or before OCR is allowed; when
        // both hold, no dac parameter is added.
        if (!ActivationManager.isActivated()) {
            url = url + "&dac=" + Utils.urlEncode(dialog.activationCode.getText());
        } else if (!ActivationManager.isOcrAllowed()) {
            url = url + "&dac=" + Utils.urlEncode(dialog.ocrActivationCode.getText());
        }

        // Hyphens are stripped from the serial, so AB-12 becomes AB12. Only the title and the
        // codes are URL-encoded.
        url = url + "&diid=" + ActivationManager.getSerial().replace("-", "") + "&vmaj=" + String.valueOf(AppInfo.majorVersion) + "&vmin=" + String.valueOf(AppInfo.minorVersion) + "&partner=" + String.valueOf(AppInfo.partner) + "&pid=" + Utils.urlEncode(AppInfo.title);
        dialog.submitCode(url);
    }
}
