/*
 * Handles a button action on an OCROptionsDialog by storing return code 1 on that dialog and then
 * hiding it; the listener holds no state beyond the dialog it was built for.
 */
package com.galdalix.deskunpdf.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AcceptDialogListener implements ActionListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    AcceptDialogListener(final OCROptionsDialog dialog)
    {
        m_owner = dialog;
    }
    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // The code is stored before the dialog is hidden, so it is already in place once the
        // dialog stops showing.
        m_owner.setReturnCode(1);
        m_owner.setVisible(false);
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final OCROptionsDialog m_owner;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
