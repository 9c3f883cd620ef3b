/*
 * Forwards an action on a GlobalOptionsDialog to updateEnabledStates; ResetOptionsListener calls
 * the same method directly after it selects outputFileSameDirAsInputFile.
 */
package com.galdalix.deskunpdf.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshStateListener implements ActionListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    RefreshStateListener(final GlobalOptionsDialog dialog)
    {
        m_owner = dialog;
    }
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        m_owner.updateEnabledStates();
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final GlobalOptionsDialog m_owner;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
