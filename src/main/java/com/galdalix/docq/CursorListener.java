package com.galdalix.docq;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * Used to listen for the mouse to enter and leave component
 */

class CursorListener extends MouseAdapter {

	final TransparentButton button;

	CursorListener(TransparentButton button) {
		this.button = button;
	}

	/**
	 * Hand cursor on hover is the only cue that an invisible button is there. The cursor is set on
	 * the event source, not on the stored button.
	 */
	public void mouseEntered(MouseEvent e) {
		((JButton) e.getSource()).setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public void mouseExited(MouseEvent e) {
		((JButton) e.getSource()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

}
