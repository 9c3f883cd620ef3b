package com.galdalix.docq;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PasswordWindowListener extends WindowAdapter
{
    final PromptPassword passwordDialog;
    PasswordWindowListener(PromptPassword passwordDialog) { this.passwordDialog = passwordDialog; }

    /**
     * Focus is requested only once the window is open, because a request made before the window is
     * shown does not take effect.
     */
    public void windowOpened(WindowEvent e)
    {
        /** Put the mouse cursor on the password field at the opening of the
         * password window.
         */
        passwordDialog._pwd.requestFocus();
    }
}
