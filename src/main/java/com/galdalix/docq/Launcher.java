package com.galdalix.docq;

import com.galdalix.common.util.AppSettings;
import com.galdalix.scan2pdfimpl.Scan2PDFUI;
import com.galdalix.scan2pdfimpl.controller.DocumentController;

import java.io.File;
import java.util.Properties;

// implement swing app to upload files specified or run scan2pdfImpl
public class Launcher {

	/**
	 * Starts the OnRamp variant: the scan tool tests productName and the app.type setting for it.
	 */
	public static void main(String[] args) {
		DocumentController.productName = "OnRamp";
		Properties app = new Properties();
		app.setProperty("app.type", "onramp");
		AppSettings.getInstance().registerProperties("/app.properties", app);
		launch(args);
	}

	/**
	 * An existing file as the first argument is uploaded, then the JVM exits. Any other arguments
	 * go to the scan UI. With no arguments the start window opens.
	 */
	public static void launch(String[] args) {

		// based on args - call docq web app scan
		// else start start onramp dialog

		if (args.length > 0) {
			// if file - send it to server without prompt

			// assumes 1st arg is file!
			if (new File(args[0]).isFile()) {
				UploadTask sendFileTask = new UploadTask(args[0], true, false, true);

				sendFileTask.start();
				// wait for it to finish
				try {
					// Waits so that System.exit does not cut the upload short; an interrupt is
					// ignored and the exit still happens.
					sendFileTask.join();
				} catch (InterruptedException e) {
					;
				}

				System.exit(0);
			} else {
				// not a file so pass the arguments to the scan UI
				Scan2PDFUI.main(args);
			}
		} else {
			// start onramp dialog
			StartOnRampDialog vDialog = new StartOnRampDialog(null, args);
			// A JFrame's setVisible returns at once; the window outlives this method, and closing
			// it exits the JVM.
			vDialog.setVisible(true);
			int vAction = vDialog.getAction();

			switch (vAction) {
			case 0:
				break;
			case 1:
				// uploaded file
				break;
			case 2:
				// scan screen - uploaded files
				break;
			case 3:
				// launched browser
				break;
			case 4:
				// launched help
				break;
			}
		}
	}

}
