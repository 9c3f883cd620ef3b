/*
 * Cancels a GlobalOptionsDialog by clearing its result field and hiding it, unlike
 * ConfirmCloseListener, which runs validation first and may leave the dialog open.
 */
package com.galdalix.deskunpdf.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelDialogListener implements ActionListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    CancelDialogListener(final GlobalOptionsDialog dialog)
    {
        m_owner = dialog;
    }
    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // Cleared before hiding, so the dialog already reads as cancelled by the time it closes.
        m_owner.result = null; // Indicates Cancel
        m_owner.setVisible(false);
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final GlobalOptionsDialog m_owner;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
