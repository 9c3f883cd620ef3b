/*
 * Handles the four start-window buttons, matching the event source and recording an action code in
 * the dialog's vAction: 1 upload, 2 scan, 3 web page, 4 help page.
 */
package com.galdalix.docq;

import com.galdalix.java6compat.Java6Compat;
import com.galdalix.scan2pdfimpl.Scan2PDFUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

class StartDialogActionListener implements ActionListener {
	
	final StartOnRampDialog dialog;
	StartDialogActionListener(StartOnRampDialog dialog) { this.dialog = dialog; }

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == dialog.UploadButton) {
			// send file selected by user
			String pathName = dialog.getUploadFileName();
			// A cancelled chooser gives null and skips the upload, yet action 1 is still recorded.
			if ((pathName != null) && (pathName.length() > 0)) {
				dialog.uploadFile(pathName);
			}
				
			dialog.vAction = 1;
		}
		else if (source == dialog.ScanButton) {
			dialog.vAction = 2;
			// Passes the launch arguments kept by the dialog on to the scan UI.
			Scan2PDFUI.main(dialog.gargs);
		}
		else if (source == dialog.DocQButton) {
			//open browser to DocQ Web
			Java6Compat.browse(URI.create("https://portal.example/app/mydocs"));
			dialog.vAction = 3;
		}
		else if (source == dialog.HelpButton) {
			// open browser to DocQ help
			Java6Compat.browse(URI.create("https://portal.example/help/guide.pdf"));
			dialog.vAction = 4;
		}
	}
}
