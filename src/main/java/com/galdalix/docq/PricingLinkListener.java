package com.galdalix.docq;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the pricing page in the browser on release of any mouse button over the account link.
 */
class PricingLinkListener extends MouseAdapter {

	final onRampDialog dialog;
	PricingLinkListener(onRampDialog _dialog) {
		dialog = _dialog;
	}
	
	public void mouseReleased(MouseEvent e) {
		Browser.open(UploadTask.BASE_URL + "/reg/pricing");
	}

}
