/*
 * Routes clicks from the dialog's OK, Cancel, Remember Login and Open in DocQ controls to the
 * matching dialog method, telling the controls apart by comparing the event source by identity.
 */
package com.galdalix.docq;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {

	final onRampDialog dialog;
	DialogActionListener(onRampDialog _dialog) {
		dialog = _dialog;
	}
	
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == dialog._ok) {
			dialog.Ok_actionPerformed(e);
		} else if (src == dialog._cancel) {
			dialog.Cancel_actionPerformed(e);
		} else if (src == dialog._cachepwd) {
			dialog.toggleCache();
		} else if (src == dialog._autolaunch) {
			dialog.toggleLaunch();
		}
	}

}
