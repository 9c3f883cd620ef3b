/*
 * Forwards each button press to the activation dialog's applyIcon method; the event's contents are
 * never read.
 */
package com.galdalix.deskunpdf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActivateButtonListener implements ActionListener {
    final ActivationDialog dialog;

    ActivateButtonListener(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.applyIcon();
    }
}
