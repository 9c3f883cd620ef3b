/*
 * Submits the area's password when Enter is pressed; the key code for Enter equals the newline
 * character's value, 10.
 */
package com.galdalix.deskunpdf.widgets;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PasswordKeyListener extends KeyAdapter {
    final PDFPasswordArea area;

    PasswordKeyListener(PDFPasswordArea area) {
        this.area = area;
    }

    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == '\n') {
            area.submit();
        }
    }
}
