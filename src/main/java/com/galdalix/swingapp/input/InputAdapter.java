package com.galdalix.swingapp.input;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.MouseInputAdapter;

/**
 * Empty mouse, mouse motion and key listener, so one subclass can be registered for all three.
 */
public class InputAdapter extends MouseInputAdapter implements KeyListener {

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
}
