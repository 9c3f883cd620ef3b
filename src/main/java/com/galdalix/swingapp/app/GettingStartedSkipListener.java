/*
 * Handles the skip button: records return code 2, reports a null result to the dialog's callback
 * so it can be told apart from OK, then hides the dialog.
 */
package com.galdalix.swingapp.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GettingStartedSkipListener
    implements ActionListener
{
    final GettingStartedDialog dialog;

    GettingStartedSkipListener(GettingStartedDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        dialog.setReturnCode(2);
        dialog.callback.onResult(null);
        dialog.setVisible(false);
    }
}
