/*
 * Dialog base class that puts a padded, vertically stacked panel into the content pane and lets
 * subclasses fill it through createDialogArea.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.swingapp.resources.UiUtil;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public abstract class TitleAreaDialog extends DialogBase {
	public TitleAreaDialog(JFrame parent, String title) {
		super(parent, title);
	}

	public TitleAreaDialog(JDialog parent, String title) {
		super(parent, title);
	}

	/**
	 * Subclasses call this once after construction. The hook runs before the panel is added and
	 * labels are bound, and a second call would add another panel.
	 */
	public final void create(String title) {
		setTitle(title);
		JPanel top = new JPanel();
		top.setLayout(new VerticalLayout());
		top.setBorder(new EmptyBorder(5,5,5,5));
		createDialogArea(top);
		getContentPane().add(top);
		setLocationRelativeTo(null);
		UiUtil.bindLabels(top);
	}

	protected abstract void createDialogArea(JPanel parent);
}
