/*
 * Commits the page number typed into a page selector when Enter is pressed; every other key is
 * ignored.
 */
package com.galdalix.swingapp.widget;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyHandler extends KeyAdapter {
    final PageSelector selector;

    EnterKeyHandler(final PageSelector $selector) {this.selector = $selector;}

    @Override
    public void keyPressed(final KeyEvent $e) {
        if ($e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.selector.commitPageEntry();
        }
    }
}
