/*
 * Hides the activation dialog on a button press with setVisible(false); the dialog is not
 * disposed, so it can be shown again.
 */
package com.galdalix.deskunpdf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HideDialogListener implements ActionListener {
    final ActivationDialog dialog;

    HideDialogListener(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        dialog.setVisible(false);
    }
}
