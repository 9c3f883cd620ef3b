package com.galdalix.docq;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides rather than disposes the dialog, so the blocked show() returns and the caller can still
 * read the field.
 */
class OkButtonListener implements ActionListener
{
    final PromptDialog dialog;

    OkButtonListener(PromptDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e)
    {
        /** Process the OK button click. No Validation is made on the data content. */
    	
    	// just hide dialog and let program continue to handle input and destruction of frames
    	dialog.dialog.setVisible(false);
    }
}
