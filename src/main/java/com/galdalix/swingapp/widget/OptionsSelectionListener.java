package com.galdalix.swingapp.widget;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Commits the options pane whenever one of its controls changes.
 */
class OptionsSelectionListener implements ListSelectionListener {
    final OptionsDetailBase pane;

    OptionsSelectionListener(OptionsDetailBase pane) {
        this.pane = pane;
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        pane.commitChanges();
    }
}
