/*
 * Submits the area's password when the button is pressed, sharing submit with the Enter key path,
 * so both apply the same empty-text check.
 */
package com.galdalix.deskunpdf.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SubmitActionListener implements ActionListener {
    final PDFPasswordArea area;

    SubmitActionListener(PDFPasswordArea area) {
        this.area = area;
    }

    public final void actionPerformed(ActionEvent e) {
        area.submit();
    }
}
