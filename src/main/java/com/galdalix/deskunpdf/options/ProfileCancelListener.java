/*
 * Closes a ProfileDialog without calling onOK; the dialog attaches one instance to both its Cancel
 * button and the Escape key.
 */
package com.galdalix.deskunpdf.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles a cancel action.
 */
class ProfileCancelListener implements ActionListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    ProfileCancelListener(final ProfileDialog classRef)
    {
        m_classRef = classRef;
    }
    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // Because onOK is skipped, RenameProfileDialog.getResult still returns null after a
        // cancel.
        m_classRef.setVisible(false);
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final ProfileDialog m_classRef;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
