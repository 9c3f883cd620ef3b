/*
 * Decline button handler, also bound to Escape: stores the cancel code on the license dialog, then
 * hides the dialog.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.controller.Invocable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "I Disagree" and Escape: invoke() of the LicenseDialog returns RESULT_CANCEL.
 */
class DeclineListener implements ActionListener {
    final LicenseDialog dialog;

    DeclineListener(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The code is stored before hiding, so it is already in place once the dialog is no longer
        // shown.
        dialog.setReturnCode(Invocable.RESULT_CANCEL);
        dialog.setVisible(false);
    }
}
