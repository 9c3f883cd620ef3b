/*
 * Primary button handler that calls the dialog's updateEnabledState and nothing else, leaving the
 * dialog open.
 */
package com.galdalix.swingapp.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportableDialogPrimaryListener
        implements ActionListener
{
    final ReportableDialog dialog;

    ReportableDialogPrimaryListener(ReportableDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        dialog.updateEnabledState();
    }
}
