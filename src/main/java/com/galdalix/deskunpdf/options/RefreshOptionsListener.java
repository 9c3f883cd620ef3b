/*
 * Forwards an action on a GlobalOptionsDialog to its editSuppressedErrors method, adding no logic
 * of its own and holding only the dialog reference.
 */
package com.galdalix.deskunpdf.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshOptionsListener implements ActionListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    RefreshOptionsListener(final GlobalOptionsDialog dialog)
    {
        m_owner = dialog;
    }
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // The owner is fixed at construction, so each event acts on the same dialog.
        m_owner.editSuppressedErrors();
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final GlobalOptionsDialog m_owner;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
