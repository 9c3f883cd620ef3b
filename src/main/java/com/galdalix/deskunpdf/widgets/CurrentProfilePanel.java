/*
 * Shows a label and a combo box of profile names, and turns a user's pick in the combo into a
 * controller call. The combo is filled and driven through a ProfilesComboHelper. Its selection
 * events first pass through a GuardedActionListener, which drops them while the helper's updating
 * flag is set, and then reach a ProfileActionListener. That listener calls back into
 * applyCurrentProfile, which hands the selected name to the controller.
 */
package com.galdalix.deskunpdf.widgets;

import com.galdalix.awt.util.DimensionHelper;
import com.galdalix.common.os.OSNative;
import com.galdalix.deskunpdf.ProfileNameHolder;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.swingapp.resources.UiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXPanel;

/**
 * Panel that facilitates selecting current profile and profile operations.
 */
public class CurrentProfilePanel extends JXPanel implements ProfileNameHolder {
    private Controller controller;

    //manages the combo
    ProfilesComboHelper profilesComboHelper;

    private JComboBox optionsCombo;

    private boolean initiator;

    public CurrentProfilePanel(Container container, final Controller controller) {
        this.controller = controller;
        // The panel adds itself to the given container during construction.
        container.add(this);

        if (OSNative.getOS() == 2) setOpaque(false);

        setLayout(new FlowLayout(FlowLayout.LEADING));

        JPanel optionsArea = new JPanel();
        optionsArea.setLayout(new BorderLayout());
        this.add(optionsArea);

        optionsArea.setOpaque(false);
        JLabel profilesLabel = new JLabel();
        UiUtil.setMnemonicText(profilesLabel, "Profile&s: ");
        optionsArea.add(profilesLabel, BorderLayout.WEST);
        if (OSNative.getOS() == 2) profilesLabel.setOpaque(false);

        optionsCombo = new JComboBox();
        optionsCombo.setOpaque(false);
        optionsArea.add(optionsCombo, BorderLayout.CENTER);
        profilesComboHelper = new ProfilesComboHelper(controller, optionsCombo);
        profilesComboHelper.repopulate();
        // The first entry is selected before the listener is attached at the next step, so neither
        // the fill nor this selection reaches the controller; with no stored names, index 0 is the
        // create entry.
        optionsCombo.setSelectedIndex(0);
        profilesComboHelper.addSelectionListener(new ProfileActionListener(this, controller));

        // ensuring a sensible width
        optionsCombo.setPreferredSize(DimensionHelper.get("deskunpdf:optionscombo"));
        setMaximumSize(DimensionHelper.get("deskunpdf:currentprofilepanel"));
    }

    public final boolean isInitiator() {
        return initiator;
    }

    public final String getCurrentProfileName() {
        return profilesComboHelper.getSelectedProfileName();
    }

    public final void setCurrentProfileName(String profileName) {
        profilesComboHelper.setSelectedProfileName(profileName);
    }

    public final void refresh() {
        profilesComboHelper.repopulate();
    }

    final void applyCurrentProfile() {
        // Passes whatever the combo currently shows, which is null if nothing is selected.
        controller.selectProfile(getCurrentProfileName());
    }
}
