/*
 * Handles the OK button: records return code 1, hands the listener itself to the dialog's callback
 * as a non-null result, and only then hides the dialog.
 */
package com.galdalix.swingapp.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GettingStartedOkListener
    implements ActionListener
{
    final GettingStartedDialog dialog;

    GettingStartedOkListener(GettingStartedDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        dialog.setReturnCode(1);
        dialog.callback.onResult(this);
        dialog.setVisible(false);
    }
}
