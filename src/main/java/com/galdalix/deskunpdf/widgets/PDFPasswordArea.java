/*
 * Builds a framed box that asks for a PDF password, explains what it protects, and submits it to
 * the controller. Typing fires PasswordDocumentListener, which clears the failure line and calls
 * updateControls; Enter (PasswordKeyListener) and the button (SubmitActionListener) both call
 * submit. submit applies the password, then either shows a red failure line or passes the document
 * to the onAfterSubmit callback, leaving the owner to act on success. setDocument swaps the held
 * document and rebuilds the prompt.
 */
package com.galdalix.deskunpdf.widgets;

import com.galdalix.awt.util.DimensionHelper;
import com.galdalix.common.app.ObjectCallback;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.swingapp.resources.UiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.VerticalLayout;

public class PDFPasswordArea extends JPanel {
    private PdfDocumentModel document;
    private Controller controller;
    /**
     * Called with the document after a password is accepted; when null, a success only re-runs
     * updateControls.
     */
    private ObjectCallback onAfterSubmit;

    private JLabel prompt;
    /**
     * Package-visible so PasswordDocumentListener can clear it when the text changes.
     */
    JLabel failureMessage;
    private JTextField passwordText;
    private JButton submitPassword;

    public PDFPasswordArea(PdfDocumentModel document, Controller controller, ObjectCallback onAfterSubmit) {
        this.document = document;
        this.controller = controller;
        this.onAfterSubmit = onAfterSubmit;

        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;

        JPanel panel = new JPanel() {
            public final Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };
        add(panel, gridBagConstraints);

        panel.setLayout(new VerticalLayout(10));
        JPanel body = new JPanel();
        panel.add(body);

        // A single space, not an empty string, keeps the label one text line tall, so the box does
        // not change height when a message appears.
        failureMessage = new JLabel(" ", JLabel.CENTER);
        panel.add(failureMessage);

        body.setLayout(new BorderLayout(10, 10));

        JPanel infoArea = new JPanel();
        body.add(infoArea, BorderLayout.CENTER);

        infoArea.setLayout(new BorderLayout());
        Icon areaImage = UiUtil.getIcon("image.area.password");
        infoArea.add(new JLabel(areaImage), BorderLayout.WEST);

        prompt = new JLabel("", JLabel.CENTER);
        infoArea.add(prompt, BorderLayout.CENTER);

        JPanel commandArea = new JPanel();
        commandArea.setLayout(new BorderLayout(10, 10));
        body.add(commandArea, BorderLayout.SOUTH);

        passwordText = new JPasswordField();
        commandArea.add(passwordText, BorderLayout.CENTER);
        passwordText.addKeyListener(new PasswordKeyListener(this));
        passwordText.getDocument().addDocumentListener(new PasswordDocumentListener(this));

        submitPassword = new JButton();
        UiUtil.setMnemonicText(submitPassword, "S&ubmit Password");
        commandArea.add(submitPassword, BorderLayout.EAST);
        submitPassword.addActionListener(new SubmitActionListener(this));

        updateControls();

        Dimension areaSize = DimensionHelper.get("deskunpdf:passwordarea");
        // Equal minimum, maximum and preferred sizes pin the framed box to the one size read from
        // the helper's key.
        panel.setMinimumSize(areaSize);
        panel.setMaximumSize(areaSize);
        panel.setPreferredSize(areaSize);

        panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    }

    public final void setDocument(PdfDocumentModel document) {
        this.document = document;
        updateControls();
    }

    public final void updateControls() {
        // Submit is enabled only for non-empty text; the text is then fully selected so a retyped
        // password replaces it.
        submitPassword.setEnabled(passwordText.getText().length() > 0);
        passwordText.requestFocus();
        passwordText.setSelectionStart(0);
        passwordText.setSelectionEnd(passwordText.getText().length());

        // The wording depends on whether the document needs a password just to be viewed or only
        // to be converted.
        if (document.requiresPassword()) {
            prompt.setText("<html><body>Viewing and conversion of " + document.getFile().getName() + " are password protected by its author (" + document.getAuthor() + ").<p>Enter a password to continue.</body></html>");
        } else {
            prompt.setText("<html><body>Conversion of " + document.getFile().getName() + " is password protected by its author (" + document.getAuthor() + ").<p>Enter a password to continue.</body></html>");
        }
    }

    final void submit() {
        String userPassword = passwordText.getText();

        // Empty text does nothing, which matches the disabled button and also covers Enter pressed
        // in an empty field.
        if (userPassword.length() > 0) {
            controller.applyPassword(document, userPassword);
            updateControls();

            // isPermitted is read after applyPassword, so it reflects the password just tried; a
            // failure message stays until the text next changes.
            if (!document.isPermitted()) {
                failureMessage.setText("<html><body><font color=\"red\">Incorrect password. Please try again.</font></body></html>");
            } else {
                if (onAfterSubmit != null) {
                    onAfterSubmit.onResult(document);
                }
            }
        }
    }
}
