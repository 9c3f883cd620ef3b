/*
 * Routes clicks from a PromptPassword dialog's OK and Cancel buttons to that dialog's own
 * handlers, matching the event source by identity.
 */
package com.galdalix.docq;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Password dialog actions handler. */
class PasswordActionListener implements ActionListener
{
    final PromptPassword passwordDialog;
    PasswordActionListener(PromptPassword passwordDialog) { this.passwordDialog = passwordDialog; }

    /** Password dialog buttons handler. */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        // Any source other than these two buttons is ignored.
        if(source == this.passwordDialog._ok)      this.passwordDialog.Ok_actionPerformed(e);
        else if(source == this.passwordDialog._cancel) this.passwordDialog.Cancel_actionPerformed(e);
    }
}
