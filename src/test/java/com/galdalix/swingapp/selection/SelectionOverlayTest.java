package com.galdalix.swingapp.selection;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

import org.junit.Test;

/** The margin and table tools' selection rectangle. */
public class SelectionOverlayTest {

    @Test
    public void arrowKeysMoveTheSelectionAndShiftArrowsResizeIt() {
        JPanel panel = new JPanel();
        SelectionOverlay overlay = new SelectionOverlay(panel, new SelectionCallback() {
            public void onSelectionChanged() {
            }

            public boolean isValid() {
                return true;
            }
        });
        overlay.setSelection(new Rectangle2D.Float(10, 10, 100, 100));
        // a key press as AWT hands it to the panel's key listeners
        for (KeyListener l : panel.getKeyListeners()) {
            l.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
            l.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_DOWN,
                KeyEvent.CHAR_UNDEFINED));
        }
        assertEquals(new Rectangle2D.Float(11, 10, 100, 101), overlay.getSelection());
    }
}
