package com.galdalix.swingapp.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Commits the options pane whenever one of its controls changes.
 */
class OptionsActionListener implements ActionListener {
    final OptionsDetailBase pane;

    OptionsActionListener(OptionsDetailBase pane) {
        this.pane = pane;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        pane.commitChanges();
    }
}
