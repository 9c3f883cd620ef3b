/*
 * Centre panel that shows the current page image, scaled to fit the panel for the selected paper
 * size and the current rotation. setImage and setCurrentRotation change what is shown and repaint,
 * and the panel also acts as a drag source for the page it shows.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.scan2pdfimpl.document.ScannedPage;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JPanel;

class ImagePanel extends JPanel {

	final Scan2PDFUI ui;
	
	Image image;
	int imageWidth, imageHeight;
	int rotation;

	ImagePanel(Scan2PDFUI ui) {
		super();
		
		this.ui = ui;
		
		setBackground(Scan2PDFUI.backgroundColor);
		
		ImageDragHandler mml = new ImageDragHandler(this, ui);
		setTransferHandler(new DefaultGetPageImageDragSource(new PanelPageSupplier(this, ui)));
		addMouseMotionListener(mml);
	}
	
	final void setImage(Image image) {
		// The old image is flushed before it is replaced so its pixel data can be released.
		if(this.image != null) {
			this.image.flush();
		}
		
		this.image = image;
		if (image != null) {
			// getWidth(null) and getHeight(null) return -1 while the size is still unknown.
			imageWidth = image.getWidth(null);
			imageHeight = image.getHeight(null);
			
			ui.controller.refresh();
		}
		repaint();
	}

	final void setCurrentRotation(int rotation) {
		this.rotation = rotation;
		repaint();
	}
	
	final Image getImage() {
		return image;
	}	
	
	@Override
	public final void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		
		super.paint(g2d);

		if (image == null)
			return;
		// A zero-height image is skipped, the same case the scan loop treats as a failed scan.
		if(image.getHeight(null) == 0) {
			return;
		}
		
		ScannedPage.drawFitted(g2d, getWidth(), getHeight(), ui.paperSize.getPageSize(), rotation, image, this);
	}
}
