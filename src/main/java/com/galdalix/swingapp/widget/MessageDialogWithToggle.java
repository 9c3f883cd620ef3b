/*
 * Shows a question or error message with a checkbox that remembers the answer in a TextRegistry
 * under a caller-given key, stored as ALWAYS or NEVER. The static factories build the dialog and
 * call showToggleDialog. That method returns at once when an answer is already stored; otherwise
 * it builds the content, shows it, and stores the answer if the box is checked. getReturnCode then
 * reports 0 for Yes/OK and 1 otherwise.
 */
package com.galdalix.swingapp.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

import com.galdalix.common.util.Utils;
import com.galdalix.swingapp.resources.TextRegistry;
import com.galdalix.swingapp.resources.UiUtil;

public class MessageDialogWithToggle extends DialogBase {
	public static final String ALWAYS = "ALWAYS";

	public static final String NEVER = "NEVER";

	private static final int YES_NO_TYPE = 1;

	private static final int ERROR_TYPE = 2;

	/**
	 * The returned dialog has already been shown and closed, or skipped because an answer was
	 * stored; read the outcome with getReturnCode.
	 */
	public static MessageDialogWithToggle openYesNoQuestion(JFrame frame, String title,
			String message, String toggle, boolean on, TextRegistry registry, String key) {
		MessageDialogWithToggle dialog = new MessageDialogWithToggle(frame, YES_NO_TYPE);
		dialog.showToggleDialog(title, message, toggle, on, registry, key);
		return dialog;
	}

	public static MessageDialogWithToggle openError(JFrame frame, String title, String message,
			String toggle, boolean on, TextRegistry registry, String key) {
		MessageDialogWithToggle dialog = new MessageDialogWithToggle(frame, ERROR_TYPE);
		dialog.showToggleDialog(title, message, toggle, on, registry, key);
		return dialog;
	}

	/**
	 * Stays -1 until showToggleDialog sets it.
	 */
	private int returnCode = -1;

	/**
	 * Depth-first search for the first JLabel carrying an icon, nested containers included; null
	 * if there is none.
	 */
	private static Icon findIcon(Container c) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			Component child = children[i];
			if (child instanceof JLabel) {
				Icon icon = ((JLabel) (child)).getIcon();
				if (icon != null)
					return icon;
			}
			else if (child instanceof Container) {
				Icon icon = findIcon((Container) child);
				if (icon != null)
					return icon;
			}
		}
		return null;
	}

	private JLabel message = new JLabel();

	private JCheckBox check = new JCheckBox();

	private int type;

	/**
	 * Builds only the frame; all content is added later by showToggleDialog.
	 */
	private MessageDialogWithToggle(JFrame frame, int type) {
		super(frame, null);
		this.type = type;
		setLocationRelativeTo(frame);
		pack();
	}

	private void showToggleDialog(String title, String text, String toggleText, boolean on,
			TextRegistry registry, String key) {
		String value = registry.getValue(key);
		// A stored ALWAYS gives 0 and NEVER gives 1 without showing anything; any other value,
		// null included, shows the dialog.
		if (Utils.equalsNullSafe(value, ALWAYS)) {
			returnCode = 0;
			return;
		}
		else if (Utils.equalsNullSafe(value, NEVER)) {
			returnCode = 1;
			return;
		}
		setTitle(title);
		JPanel root = new JPanel() {
			@Override
			public final Insets getInsets() {
				return new Insets(8, 8, 8, 8);
			}
		};
		setContentPane(root);
		root.setLayout(new BorderLayout());
		JPanel main = new JPanel();
		root.add(main, BorderLayout.CENTER);
		main.setLayout(new BorderLayout());
		JLabel icon = new JLabel();
		JPanel iconPanel = new JPanel();
		iconPanel.setLayout(new VerticalLayout());
		main.add(iconPanel, BorderLayout.WEST);
		iconPanel.add(icon);
		// A throwaway JOptionPane is built only so the icon the look and feel uses for this
		// message type can be taken from it.
		icon.setIcon(findIcon(new JOptionPane(text, type == YES_NO_TYPE ?
				JOptionPane.QUESTION_MESSAGE : JOptionPane.ERROR_MESSAGE,
				type == YES_NO_TYPE ? JOptionPane.YES_NO_OPTION : JOptionPane.YES_NO_OPTION)));
		JPanel textPanel = new JPanel();
		main.add(textPanel, BorderLayout.CENTER);
		textPanel.setLayout(new VerticalLayout(5));
		textPanel.add(message);
		// Newlines become paragraph breaks in the HTML label: "A\nB" is shown as
		// "<html><body><h4>A<p>B</h4></body></html>".
		String text2 = text.replace("\n", "<p>");
		message.setText("<html><body><h4>" + text2 + "</h4></body></html>");
		JPanel checkPanel = new JPanel();
		checkPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		textPanel.add(checkPanel);
		checkPanel.add(check);
		check.setSelected(on);
		UiUtil.setMnemonicText(check, toggleText);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		root.add(buttonPanel, BorderLayout.SOUTH);
		// One-element array handed to both listeners; only result[0] is read after the dialog
		// closes, and it stays false unless set.
		boolean[] result = new boolean[1];
		OkListener okl = new OkListener(this, result);
		CancelListener2 can = new CancelListener2(this, result);
		if (type == YES_NO_TYPE) {
			createButton(buttonPanel, "&Yes").addActionListener(okl);
			createButton(buttonPanel, "&No").addActionListener(can);
		}
		else {
			createButton(buttonPanel, "OK").addActionListener(okl);
		}

		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		// Read right after setVisible(true) returns: true maps to 0, false to 1.
		returnCode = result[0] ? 0 : 1;
		// The answer is remembered only when the box is checked, so the next call with the same
		// key skips the dialog.
		if (check.isSelected()) {
			registry.setValue(key, result[0] ? ALWAYS : NEVER);
		}
	}

	public final int getReturnCode() {
		return returnCode;
	}

	
}
