/*
 * Forwards an action to the activation dialog, submitting the value read from /help.properties
 * under the key help.url.purchase.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.util.AppSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PurchaseHelpListener implements ActionListener {
    final ActivationDialog dialog;

    PurchaseHelpListener(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        dialog.submitCode(AppSettings.getInstance().getProperty("/help.properties", "help.url.purchase", true));
    }
}
