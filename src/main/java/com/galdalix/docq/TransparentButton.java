package com.galdalix.docq;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

/**
 * Fully transparent Swing button drawn over a background image.
 */
class TransparentButton extends JButton {

	public TransparentButton() {
		super("");
		setOpaque(false);
		configure();
	}

	private void configure() {
		setBorderPainted(false);
		addMouseListener(new CursorListener(this));
	}

	@Override
	public void paint(Graphics g) {
		// Paints into a copy so the transparent composite does not carry over to later painting;
		// the copy is disposed afterwards.
		Graphics2D g2D = (Graphics2D) g.create();

		// Alpha 0 hides everything the button draws, so only the background image shows while
		// clicks still register.
		AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, // Make all button Transparent (buttons alpha)
				0.0f); // Change 0.0f for the level of transparency

		g2D.setComposite(alphaComposite);
		super.paint(g2D);

		g2D.dispose();
	}

}
