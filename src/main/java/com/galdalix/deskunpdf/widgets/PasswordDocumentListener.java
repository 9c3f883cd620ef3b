/*
 * Reacts to every edit of the password text by blanking the failure line to a single space and
 * refreshing the area's controls, so the submit button follows whether the field is empty.
 */
package com.galdalix.deskunpdf.widgets;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PasswordDocumentListener implements DocumentListener {

    final PDFPasswordArea area;

    PasswordDocumentListener(PDFPasswordArea area) {
        this.area = area;
    }

    public final void changedUpdate(DocumentEvent documentEvent) {
        area.failureMessage.setText(" ");
        area.updateControls();

    }

    public final void insertUpdate(DocumentEvent documentEvent) {
        area.failureMessage.setText(" ");
        area.updateControls();
    }

    public final void removeUpdate(DocumentEvent documentEvent) {
        area.failureMessage.setText(" ");
        area.updateControls();
    }
}
