/*
 * Keeps an OCROptionsDialog's discardImages box tied to its ocr box, so discardImages is enabled
 * only while ocr is selected.
 */
package com.galdalix.deskunpdf.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OcrDiscardImagesListener implements ActionListener
{
    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvv Public Methods vvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    OcrDiscardImagesListener(final OCROptionsDialog dialog)
    {
        m_owner = dialog;
    }
    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        m_owner.discardImages.setEnabled(m_owner.ocr.isSelected());
        // Unchecking ocr also clears discardImages, so a disabled box never stays checked;
        // checking ocr again re-enables it but leaves it unchecked.
        if (!m_owner.ocr.isSelected()) m_owner.discardImages.setSelected(false);
    }
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Public Methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */

    /* vvvvvvvvvvvvvvvvvvvvvvvvvvvvv Attributes vvvvvvvvvvvvvvvvvvvvvvvvvvvvv */
    final OCROptionsDialog m_owner;
    /* ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Attributes ^^^^^^^^^^^^^^^^^^^^^^^^^^^^ */
}
