/*
 * Adapts any Runnable to an ActionListener: each action event, such as a button click, runs the
 * stored action and ignores the event itself.
 */
package com.galdalix.swingapp.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunnableActionListener implements ActionListener {
    final Runnable     action;
    final PageSelector selector;

    RunnableActionListener(final PageSelector $selector, final Runnable $action) {
        this.selector = $selector;
        this.action = $action;
    }

    @Override
    public final void actionPerformed(final ActionEvent $e) {
        this.action.run();
    }
}
