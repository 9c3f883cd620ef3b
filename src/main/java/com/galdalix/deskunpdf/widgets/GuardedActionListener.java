/*
 * Wraps an ActionListener and forwards each event only while the helper's updating flag is false,
 * reading that package-visible field directly so the check sees the helper's live state.
 */
package com.galdalix.deskunpdf.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GuardedActionListener implements ActionListener {
    final ActionListener listener;
    final ProfilesComboHelper helper;

    GuardedActionListener(ProfilesComboHelper helper, ActionListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    public final void actionPerformed(ActionEvent e) {
        if (helper.updating) return;
        listener.actionPerformed(e);
    }
}
