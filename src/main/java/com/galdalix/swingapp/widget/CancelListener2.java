package com.galdalix.swingapp.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * No button of a MessageDialogWithToggle: reports false and closes the dialog.
 */
class CancelListener2 implements ActionListener {
    final MessageDialogWithToggle dialog;
    final boolean[] result;

    CancelListener2(MessageDialogWithToggle dialog, boolean[] result) {
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        result[0] = false;
        dialog.setVisible(false);
    }
}
