package com.galdalix.scan2pdfimpl;

import SK.almevik.morena.Morena;
import SK.almevik.morena.MorenaException;
import SK.almevik.morena.MorenaImage;
import SK.almevik.morena.MorenaSource;
import SK.almevik.twain.TwainManager;
import SK.almevik.twain.TwainSource;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Scans on a separate thread. run holds this action's monitor for the whole scan, so scans never
 * overlap and a second thread waits.
 */
class AcquireImageAction extends AbstractAction implements Runnable {

	final Scan2PDFUI ui;
	private Component parent;
	
	AcquireImageAction(Scan2PDFUI ui, Component parent) {
		this.ui = ui;
		this.parent = parent;
	}
	
	/**
	 * Shows the wait cursor and starts the scan thread. run clears the cursor when it finishes.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// If we don't have any twain sources, then show an error message
		if(!ui.twainSourceSelector.isEnabled()) {
			JOptionPane.showMessageDialog(parent, "Sorry, no scanner drivers were found installed on your system.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Show a "please wait" cursor as acquisition could take a while
		ui.uiCallback.showWaitCursor();

		// Create the thread in which the actual acquisition will take place
		new Thread(this).start();		
	}
		
	@Override
	public synchronized void run() {
		MorenaSource source;
		TwainSource sources[];
		
		try {
			ui.setStatus("Acquiring page...");
			
			// The SANE source is listed as itself; a TWAIN source is matched by display name, and the
			// first source with an equal toString wins.
			Object selected = ui.twainSourceSelector.getSelectedItem();

			source = selected instanceof MorenaSource ? (MorenaSource) selected : null;
			sources = source != null ? new TwainSource[0] : TwainManager.listSources();
			for (int i = 0; i < sources.length; i++)
				if (sources[i].toString().equals(selected))
				{
					source = sources[i];
					break;
				}

			// If there was no source found matching the name then error
			if(source == null) {
				// error
				ui.setStatus("Scan failed.");
				return;
				
			} else {				
				// Color mode at resolution 100 is applied before every scan.
				source.setColorMode();
				source.setResolution(100);
				
				MorenaImage mi;
				int rc;
				
				while(true) {				
					// One MorenaImage per page. Status codes other than 1, 3 and 4 end the loop
					// without a status message.
					mi = new MorenaImage(source);
					rc = mi.getStatus();
					
					// status 3: image acquired, 4: scan aborted, 1: scan failed
					if ( rc == 4) {
						// Cancel
						ui.setStatus("Scan aborted.");
						break;
						
					} else if( rc != 3) {
						// error
						if (rc == 1) {
							ui.setStatus("Scan failed.");
						}
						break;
					}
					
					int width = mi.getWidth();
					int height = mi.getHeight();
					// A zero height counts as a failed scan.
					if (height == 0) {
						ui.setStatus("Scan failed.");
						break;
					}
					
					int bitsPerPixel = mi.getPixelSize();
	
					Image awtImage = Toolkit.getDefaultToolkit().createImage(mi);		

					final Image pageImage = awtImage;
					final String pageStatus = "Page image size: "+width+" x "+height+" ("+bitsPerPixel+" bits)";
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
					ui.imagePanel.setImage(pageImage);
					
					// re-layout thumnails
					int gridSize = (int)Math.round(Math.sqrt(ui.getComponentCount()));
					ui.setLayout(new GridLayout(gridSize, gridSize));

					// refresh thumbnails
					ui.controller.scanPage();
					
					ui.setStatus(pageStatus);
					
					ui.validate();
						}
					});
					
					// . check for more images
					
					if(TwainSource.class.isInstance(source)) {
						if(!((TwainSource)source).hasMoreImages()) {
							break;
						}
					} else {
						break;
					}
				}
			}
    	} catch (NoSuchMethodError e) {
    		// previous version and new classes aren't compatible
			JOptionPane.showMessageDialog(parent,
					"Internal Error (previous version).\nPlease contact Acme Technical Support.",
					"Error", JOptionPane.ERROR_MESSAGE);
			// Ends the process. System.exit never returns, so the finally block below does not run
			// on this path.
			System.exit(0);
			return;		
    	} catch (Throwable t){
    		// all others
			JOptionPane.showMessageDialog(parent, "Unable to acquire page from scanner.", "Error", JOptionPane.ERROR_MESSAGE);						
			t.printStackTrace();
			ui.setStatus("Scan failed.");
			return;			
	    } finally {
			// return wait cursor to normal state
			ui.uiCallback.hideWaitCursor();
			// Runs after every other exit, including the early returns: the wait cursor is cleared
			// and Morena is closed.
			try {
				Morena.close();
			} catch (MorenaException e3) {
				JOptionPane.showMessageDialog(parent, "Unable to acquire page from scanner.", "Error", JOptionPane.ERROR_MESSAGE);						
				e3.printStackTrace();
				ui.setStatus("Scan failed.");
			}
	    }
	}
}
