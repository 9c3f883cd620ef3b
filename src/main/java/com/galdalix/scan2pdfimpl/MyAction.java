/*
 * Base for the window's actions, holding a back reference to the window and letting the controller
 * set the selected state through ToggleableAction.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.scan2pdfimpl.controller.ToggleableAction;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

abstract class MyAction extends AbstractAction implements ToggleableAction {
	
	final Scan2PDFUI ui;
	
	public MyAction(Scan2PDFUI ui, String prompt, ImageIcon icon) {
		super(prompt, icon);
		this.ui = ui;
	}

	@Override
	public void setChecked(boolean value) {
		// Swing controls bound to this action, such as toggle buttons or check box menu items,
		// follow SELECTED_KEY.
		putValue(Action.SELECTED_KEY, value);
	}
}
