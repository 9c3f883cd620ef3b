/*
 * Opens the service's pricing page in the desktop browser when the mouse is released over the
 * account link label.
 */
package com.galdalix.docq;

import com.galdalix.java6compat.Java6Compat;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

class PricingLinkListener extends MouseAdapter {

	final onRampDialog dialog;
	PricingLinkListener(onRampDialog _dialog) {
		dialog = _dialog;
	}
	
	public void mouseReleased(MouseEvent e) {
		Java6Compat.browse(URI.create(UploadTask.BASE_URL + "/reg/pricing"));
	}

}
