/*
 * Confirms a GlobalOptionsDialog, closing it only when the dialog's validateAndCollect check
 * returns true.
 */
package com.galdalix.deskunpdf.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmCloseListener implements ActionListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    ConfirmCloseListener(final GlobalOptionsDialog dialog)
    {
        m_owner = dialog;
    }
    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // On false the dialog stays visible so the user can correct the input; on true, hiding it
        // is the only thing this listener itself does.
        if (m_owner.validateAndCollect()) m_owner.setVisible(false);
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final GlobalOptionsDialog m_owner;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
