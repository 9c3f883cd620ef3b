/*
 * Routes the cancel button's press to the dialog's scheduleRestart method and ignores the event.
 */
package com.galdalix.deskunpdf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    final ActivationDialog dialog;

    CancelButtonListener(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        dialog.scheduleRestart();
    }
}
