package com.galdalix.deskunpdf.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toggles the active state of the page range field based on the page selection
 * option.
 */
class PageRangeToggleListener implements ActionListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    PageRangeToggleListener(final OptionsDocument classRef)
    {
        m_classRef = classRef;
    }
    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // Enabled only while the range choice is selected, compared by reference. pageRange must
        // have been created by PageRangePanelFactory before any event arrives.
        m_classRef.pageRange.setEnabled(m_classRef.pageSelection.getSelected()
        
        == OptionsDocument.pageSelectionRange);
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final OptionsDocument m_classRef;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
