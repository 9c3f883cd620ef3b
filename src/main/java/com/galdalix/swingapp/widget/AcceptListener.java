/*
 * Accept button handler: stores the success code on the license dialog, then hides the dialog.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.controller.Invocable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "I Agree": invoke() of the LicenseDialog returns RESULT_SUCCESS.
 */
class AcceptListener implements ActionListener {
    final LicenseDialog dialog;

    AcceptListener(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The code is stored before hiding, so it is already in place once the dialog is no longer
        // shown.
        dialog.setReturnCode(Invocable.RESULT_SUCCESS);
        dialog.setVisible(false);
    }
}
