/*
 * Shows a blocking dialog and hands back what the user gave. One constructor offers a row of
 * labelled choices through a JOptionPane; the other asks for a single line of text. Both show a
 * modal dialog before returning, so getValue reads the answer after the dialog has closed.
 */
package com.galdalix.docq;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PromptDialog
{
    private JOptionPane optionPane;
    private JTextField inputField;
    private JButton okButton;

    JDialog dialog = null;

    public PromptDialog(Frame frame, String title, String msg, String[] options)
    {
        optionPane = new JOptionPane(msg);
        optionPane.setOptions(options);
        // createDialog returns a modal dialog, so the show call below blocks until a choice is
        // made or the window is closed.
        dialog = optionPane.createDialog(frame, title);      
        dialog.setResizable(false);
        dialog.show();
    }

    public PromptDialog(Frame frame, String title, String msg)
    {
        dialog = new JDialog();
        dialog.setLocationRelativeTo(null);     
        inputField = new JTextField(30);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(10, 10));

        JButton okButton = new JButton("OK");
        okButton.setHorizontalAlignment(SwingConstants.CENTER);
        okButton.setSize(30, 20);
        okButton.addActionListener(new OkButtonListener(this));
       
        panel.add(new JLabel(msg, JLabel.CENTER), BorderLayout.NORTH);
        panel.add(inputField, BorderLayout.CENTER);

        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        btnPanel.add(okButton);
        
        panel.add(btnPanel, BorderLayout.SOUTH);

        dialog.setTitle(title);        
        dialog.add(panel);
        // Pressing Enter in the text field fires the OK button.
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.setSize(275, 120);
        dialog.setModal(true);
        dialog.show();
    }
    
	 /**
	  * Only the text constructor sets inputField, so its presence picks the source. For example,
	  * with options {"Yes","No"}, clicking No returns "No".
	  */
	 public String getValue()
	    {
	        if (inputField != null)
	            return inputField.getText();
	        if (optionPane.getValue() != null)
	            return optionPane.getValue().toString();

	        // Reached when the option dialog was closed without a choice.
	        return "";
	    }
}
