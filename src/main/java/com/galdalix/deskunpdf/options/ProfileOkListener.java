/*
 * Completes a ProfileDialog; it is attached to the OK button, which is also the default button and
 * is enabled only while applyIcon accepts the name.
 */
package com.galdalix.deskunpdf.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles an OK action.
 */
class ProfileOkListener implements ActionListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    ProfileOkListener(final ProfileDialog classRef)
    {
        m_classRef = classRef;
    }
    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // Runs before hiding so the subclass records its result while the dialog is still open, as
        // RenameProfileDialog does by storing the entered name.
        m_classRef.onOK();
        m_classRef.setVisible(false);
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final ProfileDialog m_classRef;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
