/*
 * Shows the password prompt for the current PDF document. Building the dialog creates a
 * PDFPasswordArea wired to an accept listener and puts it in the dialog's panel, and Escape is
 * bound to a cancel listener. Each query rebinds that area to whichever document is current, then
 * shows the dialog with invoke.
 */
package com.galdalix.deskunpdf.widgets;

import com.galdalix.common.app.Prompt;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.swingapp.widget.TitleAreaDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class PDFPasswordDialog extends TitleAreaDialog implements Prompt {
    private Controller controller;
    private PDFPasswordArea pdfPasswordArea;

    public PDFPasswordDialog(JFrame mainFrame, Controller controller) {
        super(mainFrame, "deskunpdf:pdfpassword");
        this.controller = controller;
        create("Password Required");
    }

    public final String getAlias() {
        return "PDFPassword";
    }

    /**
     * Both arguments are ignored and null is always returned. pdfPasswordArea must already exist
     * from createDialogArea, or the rebinding line fails with a NullPointerException.
     */
    public final Object query(boolean wait, Object[] parameters) {
        // The area is bound to the document now current; its text tells what the password
        // unlocks.
        pdfPasswordArea.setDocument(PdfDocumentModel.current());
        invoke();
        return null;
    }

    protected final void createDialogArea(JPanel panel) {
        panel.setLayout(new BorderLayout());
        // The area starts bound to the document current when the dialog is built; query rebinds it
        // before each showing.
        pdfPasswordArea = new PDFPasswordArea(PdfDocumentModel.current(), controller, new PasswordAcceptListener(this));
        panel.add(pdfPasswordArea, BorderLayout.CENTER);

        ActionListener guardedCancelListener = new PasswordCancelListener(this);
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW makes Escape reach the cancel listener from any focused component
        // in the dialog.
        getRootPane().registerKeyboardAction(guardedCancelListener, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
