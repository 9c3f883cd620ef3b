/*
 * On a button press, exits the application with status 0 through the dialog's app object.
 */
package com.galdalix.deskunpdf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrialButtonListener implements ActionListener {
    final ActivationDialog dialog;

    TrialButtonListener(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        dialog.app.exit(0);
    }
}
