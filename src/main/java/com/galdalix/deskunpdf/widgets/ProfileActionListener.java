/*
 * Acts on a profile combo pick: the final entry hands off to the controller's stored-profile
 * handling, and any other entry is applied as the current profile.
 */
package com.galdalix.deskunpdf.widgets;

import com.galdalix.deskunpdf.controller.Controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProfileActionListener implements ActionListener {
    final CurrentProfilePanel panel;
    final Controller controller;

    ProfileActionListener(CurrentProfilePanel panel, Controller controller) {
        this.panel = panel;
        this.controller = controller;
    }

    public final void actionPerformed(ActionEvent e) {
        try {
            // the last entry is the "<create profile>" item
            if (panel.profilesComboHelper.getSelectedIndex() == panel.profilesComboHelper.getItemCount() - 1) {
                controller.applyStoredProfile();
            } else {
                // With updating set, setSelectedProfileName calls and combo events raised while
                // the controller switches profiles are ignored; finally clears the flag on both
                // branches, even if the controller throws.
                panel.profilesComboHelper.setUpdating(true);
                panel.applyCurrentProfile();
            }
        } finally {
            panel.profilesComboHelper.setUpdating(false);
        }
    }
}
