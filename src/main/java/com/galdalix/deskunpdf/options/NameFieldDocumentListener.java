/*
 * Revalidates a ProfileDialog's name on every edit: insertions, removals and attribute changes to
 * the name field's document all call applyIcon, which shows any error and enables OK only for an
 * accepted non-empty name.
 */
package com.galdalix.deskunpdf.options;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class NameFieldDocumentListener implements DocumentListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    NameFieldDocumentListener(final ProfileDialog classRef)
    {
        // ProfileDialog registers this listener after filling in the original name, so that first
        // text skips this path and the dialog calls applyIcon itself.
        m_classRef = classRef;
    }
    // Update on all operations
    @Override
    public void changedUpdate(final DocumentEvent e)
    {
        m_classRef.applyIcon();
    }
    @Override
    public void insertUpdate(final DocumentEvent e)
    {
        m_classRef.applyIcon();
    }
    @Override
    public void removeUpdate(final DocumentEvent e)
    {
        m_classRef.applyIcon();
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final ProfileDialog m_classRef;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
