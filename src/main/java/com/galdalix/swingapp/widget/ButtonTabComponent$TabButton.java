package com.galdalix.swingapp.widget;

import com.galdalix.java6compat.Java6Compat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;

class ButtonTabComponent$TabButton extends JButton implements ActionListener {
    final ButtonTabComponent tabComponent;

    /**
     * Square 17x17 button drawing a cross; a click asks the owner's close listener to close
     * whichever tab it sits on.
     */
    public ButtonTabComponent$TabButton(final ButtonTabComponent $tabComponent) {
        super();
        this.tabComponent = $tabComponent;
        final int size = 17;
        setPreferredSize(new Dimension(size, size));
        setToolTipText("close this tab");
        //Make the button look the same for all Laf's
        setUI(new BasicButtonUI());
        //Make it transparent
        setContentAreaFilled(false);
        // Not focusable, so clicking it leaves focus where it was.
        setFocusable(false);
        setBorder(BorderFactory.createEtchedBorder());
        // The etched border is set but not painted here; the shared rolloverListener below is the
        // one static instance used by every tab button.
        setBorderPainted(false);
        addMouseListener(ButtonTabComponent.rolloverListener);
        setRolloverEnabled(true);
        //Close the proper tab by clicking the button
        addActionListener(this);
    }

    @Override
    public void actionPerformed(final ActionEvent $e) {
        // The index is looked up at click time because earlier tabs may have been removed since
        // creation; -1 means the tab is already gone and nothing happens.
        final int i = Java6Compat.indexOfTabComponent(this.tabComponent.pane, this.tabComponent);
        if (i != -1) {
            this.tabComponent.close.accept(i);
        }
    }

    @Override
    public void updateUI() {
        //do nothing, so look-and-feel changes keep the BasicButtonUI set above
    }

    //override the painting of this button to draw a cross
    @Override
    protected void paintComponent(final Graphics $g) {
        super.paintComponent($g);
        // Drawing on a copy keeps the translate, stroke and colour from reaching later painters;
        // dispose() frees only the copy.
        final Graphics2D g2 = (Graphics2D) $g.create();
        //shift the image for pressed buttons
        if (getModel().isPressed()) {
            // Offsets the cross by one pixel while pressed.
            g2.translate(1, 1);
        }
        g2.setStroke(new BasicStroke(2));
        g2.setColor(Color.BLACK);
        if (getModel().isRollover()) {
            g2.setColor(Color.RED);
        }
        // With the 17 px size, each stroke runs from 6 to 10 (17 - 6 - 1) on both axes, a 4 px
        // cross in the middle.
        final int delta = 6;
        g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
        g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
        g2.dispose();
    }
}
