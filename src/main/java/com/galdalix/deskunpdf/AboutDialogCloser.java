/*
 * Hides the about dialog it was built with whenever its action fires; the dialog object is kept
 * and can be shown again.
 */
package com.galdalix.deskunpdf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutDialogCloser implements ActionListener
{
    AboutDialogCloser( AboutDialog dialog )
    { this.dialog = dialog; }

    @Override
    public final void actionPerformed( ActionEvent e )
    { this.dialog.setVisible( false ); }

    final AboutDialog dialog;
}
