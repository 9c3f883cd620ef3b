/*
 * Close button handler: the dialog is hidden only when saveToSaw returns true; on false it stays
 * visible with its current state.
 */
package com.galdalix.swingapp.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportableDialogCloseListener
        implements ActionListener
{
    final ReportableDialog dialog;

    ReportableDialogCloseListener(ReportableDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        if (dialog.saveToSaw())
        {
            dialog.setVisible(false);
        }
    }
}
