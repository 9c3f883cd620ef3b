/*
 * Label that shows the hand cursor while the pointer is over it, so it looks clickable.
 */
package com.galdalix.awt.widget;

import java.awt.Cursor;

import javax.swing.JLabel;

public class JHyperlinkLabel extends JLabel {

    public JHyperlinkLabel() {
        super();
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
