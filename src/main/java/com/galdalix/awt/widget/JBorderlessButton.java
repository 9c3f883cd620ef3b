/*
 * Button that paints neither its border nor its content background, leaving only its text or icon,
 * centred inside a two-pixel empty margin.
 */
package com.galdalix.awt.widget;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class JBorderlessButton extends JButton {

    public JBorderlessButton() {
        super();
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setHorizontalAlignment(SwingConstants.CENTER);

        setBorderPainted(false);
        setContentAreaFilled(false);

    }

}
