package com.galdalix.swingapp.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Yes/OK button of a MessageDialogWithToggle: reports true and closes the dialog.
 */
class OkListener implements ActionListener {
    final MessageDialogWithToggle dialog;
    final boolean[] result;

    OkListener(MessageDialogWithToggle dialog, boolean[] result) {
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        result[0] = true;
        dialog.setVisible(false);
    }
}
