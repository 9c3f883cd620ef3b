/*
 * Builds a tab header for a JTabbedPane: a label that shows the tab's title and icon, next to a
 * close button. The label stores no text of its own. On each read it looks up this panel's index
 * in the pane, so it follows later title or icon changes. The close button finds its index the
 * same way and passes it to the close listener.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.java6compat.Java6Compat;

import java.awt.FlowLayout;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class ButtonTabComponent
            extends JPanel {
    ValueListener     close;
    JTabbedPane pane;

    /**
     * One listener instance is shared by the close buttons of every tab.
     */
    static final MouseListener rolloverListener = new RolloverListener();

    public ButtonTabComponent(final JTabbedPane $pane, final ValueListener $close) {
        //unset default FlowLayout' gaps
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.close = $close;
        // A null pane fails here at construction instead of later, when the label first reads its
        // title.
        if ($pane == null) {throw new NullPointerException("TabbedPane is null");}
        pane = $pane;
        setOpaque(false);

        //make JLabel read titles from JTabbedPane
        final JLabel label = new JLabel() {
            @Override
            public String getText() {
                final int i = Java6Compat.indexOfTabComponent($pane, ButtonTabComponent.this);
                // Until this panel is installed as a tab component the index is -1, so the label
                // shows no text or icon.
                if (i != -1) {
                    return $pane.getTitleAt(i);
                }
                return null;
            }

            @Override
            public Icon getIcon() {
                final int i = Java6Compat.indexOfTabComponent($pane, ButtonTabComponent.this);
                if (i != -1) {
                    return $pane.getIconAt(i);
                }
                return null;
            }
        };

        add(label);
        //add more space between the label and the button
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        //tab button
        add(new ButtonTabComponent$TabButton(this));

        setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
    }
}
