/*
 * Reset button handler: sets modifiedSaw to null before hiding the dialog, so it closes without
 * going through saveToSaw as the close button does.
 */
package com.galdalix.swingapp.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportableDialogResetListener
        implements ActionListener
{
    final ReportableDialog dialog;

    ReportableDialogResetListener(ReportableDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        dialog.modifiedSaw = null;
        dialog.setVisible(false);
    }
}
