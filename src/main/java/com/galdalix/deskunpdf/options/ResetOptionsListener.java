package com.galdalix.deskunpdf.options;

import com.galdalix.common.util.Utils;
import com.galdalix.stingray.options.GlobalOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Resets the dialog to default options.
 */
class ResetOptionsListener implements ActionListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    ResetOptionsListener(final GlobalOptionsDialog dialog)
    {
        m_owner = dialog;
    }
    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // in must be replaced before applyIcon, which fills the controls from it.
        m_owner.in = new GlobalOptions();
        m_owner.applyIcon();
        // If the defaults leave no output folder, it falls back to saving beside the input file
        // and refreshes which controls are enabled.
        if (Utils.isBlank(m_owner.defaultOutputFileDirectory.getText())) {
            m_owner.outputFileSameDirAsInputFile.setSelected(true);
            m_owner.updateEnabledStates();
        }
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final GlobalOptionsDialog m_owner;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
