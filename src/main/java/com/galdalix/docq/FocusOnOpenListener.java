/*
 * When the dialog opens, puts focus on the title field if a password is already filled in,
 * otherwise on the password field.
 */
package com.galdalix.docq;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FocusOnOpenListener extends WindowAdapter {

	final onRampDialog dialog;
	FocusOnOpenListener(onRampDialog _dialog) {
		dialog = _dialog;
	}
	
	public void windowOpened(WindowEvent e) {
		if (dialog._pwd.getText().length() > 0) {
			dialog._title.requestFocus();
		} else {
			dialog._pwd.requestFocus();
		}
	}

}
