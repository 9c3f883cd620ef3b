/*
 * Builds the page range holder for OptionsDocument: getPanel creates the panel and records it in
 * slot 0 of the array it shares with the caller, then setPanel puts the range text field inside
 * it, so setPanel depends on an earlier getPanel.
 */
package com.galdalix.deskunpdf.options;

import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.BaseEnum;
import com.galdalix.swingapp.resources.PanelSource;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Factory for the page range related widgets.
 */
class PageRangePanelFactory implements PanelSource
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    PageRangePanelFactory(final OptionsDocument classRef, final JPanel[] panels)
    {
        m_classRef = classRef;
        m_panels = panels;
    }
    /**
     * @see com.galdalix.swingapp.resources.PanelSource#getPanel(com.galdalix.common.util.BaseEnum)
     */
    @Override
    public final JPanel getPanel(final BaseEnum baseEnum)
    {
        final JPanel composite = new JPanel();
        composite.setLayout(new BorderLayout());
        if (OSNative.getOS() == 2) composite.setOpaque(false);
        // Each call replaces the earlier entry, so setPanel always adds to the most recently
        // created panel.
        m_panels[0] = composite;
        return composite;
    }
    /**
     * @see com.galdalix.swingapp.resources.PanelSource#setPanel(com.galdalix.common.util.BaseEnum, javax.swing.JPanel)
     */
    @Override
    public final void setPanel(final BaseEnum subordinate, final JPanel panel)
    {
        // Only the pageSelectionRange subordinate adds a widget; calls for any other subordinate
        // change nothing.
        if (subordinate == OptionsDocument.pageSelectionRange) {
            // Stored on the OptionsDocument, where PageRangeToggleListener enables or disables it
            // according to the selected page option.
            m_classRef.pageRange = new JTextField();
            m_panels[0].add(m_classRef.pageRange, BorderLayout.CENTER);
            m_classRef.pageRange.setToolTipText("Enter one or more page numbers or ranges separated by commas.\nExamples: \"1,5,7\", \"1,3-5,7,8,11-\"."); //$NON-NLS-1$
        }
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final JPanel[] m_panels;
    final OptionsDocument m_classRef;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
