package com.galdalix.docq;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * Modal password prompt; PasswordActionListener handles its buttons and PasswordWindowListener
 * puts the focus on the field when it opens.
 */
class PromptPassword extends JDialog {

	JPasswordField _pwd = new JPasswordField(20);
	JButton _ok = new JButton("OK");
	JButton _cancel = new JButton("Cancel");

	PromptPassword(Frame owner, String title) {
		super(owner, title, true);
		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(new JLabel("Password:"));
		getContentPane().add(_pwd);
		getContentPane().add(_ok);
		getContentPane().add(_cancel);
		PasswordActionListener listener = new PasswordActionListener(this);
		_ok.addActionListener(listener);
		_cancel.addActionListener(listener);
		addWindowListener(new PasswordWindowListener(this));
		getRootPane().setDefaultButton(_ok);
		pack();
		setLocationRelativeTo(null);
	}

	void Ok_actionPerformed(ActionEvent e) {
		setVisible(false);
	}

	/** A cancelled prompt leaves the field empty. */
	void Cancel_actionPerformed(ActionEvent e) {
		_pwd.setText("");
		setVisible(false);
	}
}
