/*
 * Cancels the password dialog by setting return code 2, distinct from the accept path's 1, and
 * hiding it, without touching the password area.
 */
package com.galdalix.deskunpdf.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordCancelListener implements ActionListener {
    final PDFPasswordDialog dialog;

    PasswordCancelListener(PDFPasswordDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        dialog.setReturnCode(2);
        dialog.setVisible(false);
    }
}
