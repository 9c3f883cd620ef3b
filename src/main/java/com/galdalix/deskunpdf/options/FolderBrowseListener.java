/*
 * Connects a browse action on a GlobalOptionsDialog to its chooseFileForField method, passing a
 * fixed title and the dialog's defaultOutputFileDirectory field as the target.
 */
package com.galdalix.deskunpdf.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FolderBrowseListener implements ActionListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    FolderBrowseListener(final GlobalOptionsDialog dialog)
    {
        m_owner = dialog;
    }
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // The field is read from the owner on every click rather than kept here, so the call uses
        // whatever component the dialog holds at that moment.
        m_owner.chooseFileForField(
            "Converted Document Folder", m_owner.defaultOutputFileDirectory); //$NON-NLS-1$
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final GlobalOptionsDialog m_owner;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
