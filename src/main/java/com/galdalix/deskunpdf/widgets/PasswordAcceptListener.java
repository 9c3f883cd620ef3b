/*
 * Success callback for the password area that ignores the document it is given, sets return code 1
 * and hides the dialog.
 */
package com.galdalix.deskunpdf.widgets;

import com.galdalix.common.app.ObjectCallback;

class PasswordAcceptListener implements ObjectCallback {
    final PDFPasswordDialog dialog;

    PasswordAcceptListener(PDFPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onResult(Object obj) {
        dialog.setReturnCode(1);
        dialog.setVisible(false);
    }
}
