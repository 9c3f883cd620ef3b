/*
 * Shows a modal license dialog sized from the dimension string given to the base class. It holds
 * an editor pane inside a titled group, with Agree and Disagree buttons at the bottom right. Agree
 * is the default button, so Enter triggers it. Escape anywhere in the window fires the same
 * listener as Disagree. What each choice does is left to AcceptListener and DeclineListener.
 */
package com.galdalix.swingapp.widget;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import com.galdalix.swingapp.resources.UiUtil;

@SuppressWarnings("serial")
public class LicenseDialog extends DialogBase {

    public LicenseDialog(final JFrame $parent) {
        super($parent, "swingapp:license");
        this.createContents();
    }

    private void createContents() {
        this.setTitle("License Agreement");

        final JPanel p = new JPanel();
        p.setLayout(new BorderLayout());

        final JPanel licGroup = this.createGroup(p, "License Agreement");
        p.add(licGroup, BorderLayout.CENTER);
        licGroup.setLayout(new BorderLayout(5, 5));

        licGroup.add(new JEditorPane(), BorderLayout.CENTER);

        final JPanel bottom = new JPanel();
        p.add(bottom, BorderLayout.SOUTH);
        bottom.setLayout(new FlowLayout(FlowLayout.RIGHT));
        bottom.setBorder(BorderFactory.createEtchedBorder());

        final JPanel buttons = new JPanel();
        // Zero rows and two columns give equal cells, so both buttons get the same width.
        buttons.setLayout(new GridLayout(0, 2, 5, 5));
        bottom.add(buttons);

        final JButton acceptButton = this.createButton(buttons, "I &Agree");
        acceptButton.addActionListener(new AcceptListener(this));
        this.getRootPane().setDefaultButton(acceptButton);

        final DeclineListener l = new DeclineListener(this);
        this.createButton(buttons, "I &Disagree").addActionListener(l);
        // The Disagree button and the Escape key share one DeclineListener instance, so both
        // behave the same.
        this.getRootPane().registerKeyboardAction(
                l,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        this.getContentPane().add(p);

        // Called only after every component has been added to p, so all its labels are present
        // when bindLabels runs.
        UiUtil.bindLabels((Container) p);
    }
}
