/*
 * Secondary button handler that calls the dialog's removeSelected and leaves it visible, unlike
 * the close and reset handlers.
 */
package com.galdalix.swingapp.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportableDialogSecondaryListener
        implements ActionListener
{
    final ReportableDialog dialog;

    ReportableDialogSecondaryListener(ReportableDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        dialog.removeSelected();
    }
}
