package com.galdalix.swingapp.widget;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Commits the options pane whenever one of its controls changes.
 */
class OptionsChangeListener implements ChangeListener {
    final OptionsDetailBase pane;

    OptionsChangeListener(OptionsDetailBase pane) {
        this.pane = pane;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        pane.commitChanges();
    }
}
