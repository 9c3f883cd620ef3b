/*
 * Keeps a profile combo box in step with the controller: repopulate lists the controller's profile
 * names followed by a "<create profile>" entry and selects the current profile. The updating flag
 * marks a refill in progress, and setSelectedProfileName ignores requests while it is set.
 * Listeners added through addSelectionListener are wrapped together with this helper.
 */
package com.galdalix.deskunpdf.widgets;

import com.galdalix.deskunpdf.controller.Controller;

import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ProfilesComboHelper {
    private Controller controller;
    private JComboBox combo;
    /**
     * Package-private, so code in this package such as the wrapping listener can read it directly.
     */
    boolean updating;

    public ProfilesComboHelper(Controller controller, JComboBox combo) {
        this.controller = controller;
        this.combo = combo;
    }

    public int getItemCount() {
        return combo.getItemCount();
    }

    public int getSelectedIndex() {
        return combo.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        combo.setSelectedIndex(index);
    }

    public final String getSelectedProfileName() {
        return (String) combo.getSelectedItem();
    }

    public final void setSelectedProfileName(String profileName) {
        if (updating) return;
        combo.setSelectedItem(profileName);
    }

    /**
     * For names {"A","B"} the items become A, B, "<create profile>", so the create entry is always
     * at index getItemCount() - 1.
     */
    public final void repopulate() {
        updating = true;
        try {
            // The cast requires the combo to use a DefaultComboBoxModel, or it throws
            // ClassCastException.
            DefaultComboBoxModel model = (DefaultComboBoxModel) combo.getModel();
            combo.removeAllItems();

            String[] profileNames = controller.getProfileNames();
            for (int i = 0; i < profileNames.length; i++) {
                String profileName = profileNames[i];
                model.addElement(profileName);
            }
            model.addElement("<create profile>");

            // If the current profile is not among the items, a non-editable JComboBox leaves its
            // selection unchanged.
            if (controller.getCurrentProfile() != null) combo.setSelectedItem(controller.getCurrentProfile());
        }
        finally {
            // The finally block clears the flag even when the controller throws mid-refill.
            updating = false;
        }
    }

    /**
     * Callers who set this around their own changes must clear it again, or later selections stay
     * suppressed.
     */
    public final void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public final void addSelectionListener(ActionListener listener) {
        combo.addActionListener(new GuardedActionListener(this, listener));
    }

    /**
     * Returns null when the name is valid and an error message otherwise. "My Profile 2" passes,
     * "a-b" fails at '-', and an empty name passes.
     */
    public static String validateProfileName(String candidateName) {
        for (int i = 0; i < candidateName.length(); i++) {
            char c = candidateName.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != ' ') {
                return "Name must consist of only letters, digits and spaces";
            }
        }

        return null;
    }
}
