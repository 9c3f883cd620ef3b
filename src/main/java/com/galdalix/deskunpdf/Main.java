/*
 * Application entry point. A static initializer runs before main: it loads the application
 * properties, decrypting the bundled file unless the isDebug system property is true, and
 * registers them with AppSettings. It then selects the free OCR implementation when OCR is not
 * both allowed and ready, applies platform look-and-feel settings, and swallows any exception.
 * main quiets logging and resets activation data if the machine id has changed. It also handles a
 * special first argument that saves the machine id and exits, and finally hands control to the
 * batch converter or the windowed application.
 */
package com.galdalix.deskunpdf;

import com.galdalix.activation.ActivationManager;
import com.galdalix.common.crypto.RsaCipher;
import com.galdalix.common.log.Logger;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.AppSettings;
import com.galdalix.common.util.Utils;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.swingapp.app.NativeServices;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class Main
{
	private static boolean isDebug;
	static
	{
		try
		{
			// Boolean.valueOf yields false when the property is absent, so without it the
			// encrypted file is used.
			isDebug = Boolean.valueOf(System.getProperties().getProperty("isDebug"));
		}
		catch (Exception e)
		{
		}

		try
		{
			Properties props = new Properties();
			if (!isDebug)
			{
				// Reads the whole resource as one string, decrypts it with the embedded key, and
				// parses the result as properties.
				String dprop =
					RsaCipher.decrypt(new String(Utils.readAll(Main.class.getResourceAsStream("/app.properties"))),
							"rO0ABXNyABRqYXZhLnNlY3VyaXR5LktleVJlcL35T7OImqVDAgAETAAJYWxnb3JpdGhtdAASTGphdmEvbGFuZy9TdHJpbmc7WwAHZW5jb2RlZHQAAltCTAAGZm9ybWF0cQB+AAFMAAR0eXBldAAbTGphdmEvc2VjdXJpdHkvS2V5UmVwJFR5cGU7eHB0AANSU0F1cgACW0Ks8xf4BghU4AIAAHhwAAAAXjBcMA0GCSqGSIb3DQEBAQUAA0sAMEgCQQCSiK4PsyCI8C2ubQOSzy7fVC4bKLBDFIHRjXtQD63jvzVmu90NAO7MEgLDsWeK33Ve0AGoNmLCHvqtXw099xnFAgMBAAF0AAVYLjUwOX5yABlqYXZhLnNlY3VyaXR5LktleVJlcCRUeXBlAAAAAAAAAAASAAB4cgAOamF2YS5sYW5nLkVudW0AAAAAAAAAABIAAHhwdAAGUFVCTElD");
				props.load(new ByteArrayInputStream(dprop.getBytes()));
			}
			else
			{
				props.load(Main.class.getResourceAsStream("/app.properties.plaintext"));
			}
			AppSettings.getInstance().registerProperties("/app.properties", props);

			// switch to the free OCR implementation unless OCR is both allowed and ready
			if (!ActivationManager.isOcrAllowed() || !DeskModel.isOcrReady())
			{
				props.setProperty("app.stingray.ocrimpl", "com.galdalix.ocr.impl.OCRImplFree");
			}

			// Value 1 only switches to the system look and feel; value 2 also sets menu-bar and
			// window-style properties, starts native services and shrinks fonts.
			if (OSNative.getOS() == 1)
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			if (OSNative.getOS() == 2)
			{
				System.setProperty("apple.laf.useScreenMenuBar", "true");
				System.setProperty("com.apple.mrj.application.apple.menu.about.name", "deskUNPDF");
				System.setProperty("apple.awt.brushMetalLook", "true");
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				NativeServices.instance.init();
				// Shrinks every UI default font of size 12 or more by 2 points, so 13 becomes 11,
				// while smaller fonts are put back unchanged.
				for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements();)
				{
					Object key = keys.nextElement();
					Object value = UIManager.get (key);
					if (value instanceof FontUIResource)
					{
						FontUIResource fontres = (FontUIResource) value;
						if (fontres.getSize() >= 12)
							fontres = 
								new FontUIResource(fontres.getName(), fontres.getStyle(), fontres.getSize() - 2);
						UIManager.put (key, fontres);
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
	public static void main(String args[]) {
		// Selects POI's NullLogger so POI produces no log output.
		System.setProperty("org.apache.poi.util.POILogger", "org.apache.poi.util.NullLogger");
		Logger.getInstance().setLevel(java.util.logging.Level.WARNING);
		// When the stored machine id differs, sets DeskModel.debugEnabled, clears and
		// reinitializes activation and reloads conversion limits; any failure ends the process
		// with status 1.
		if (ActivationManager.isMachineIdChanged())
		{
			DeskModel.debugEnabled = true;
			try
			{
				ActivationManager.saveMachineId(null);
				ActivationManager.initializeActivation();
				DeskModel.loadFileConversionLimits();
			}
			catch (Exception ex)
			{
				System.exit(1);
			}
		}
		// Matches only "9994" alone or "9994" followed by "-nosplash": ["9994"] and
		// ["9994","-nosplash"] match, ["9994","x"] does not. The process then exits with 0 on
		// success or 1 on failure.
		if ((args.length >= 1)
			&& args[0].equals("9994") && ((args.length == 1)
				|| ((args.length == 2) && args[1].equals("-nosplash"))))
		{
			DeskModel.debugEnabled = true;
			try
			{
				ActivationManager.saveMachineId(null);
				DeskModel.loadFileConversionLimits();
				System.exit(0);
			}
			catch (Exception ex)
			{
				System.exit(1);
			}
		}
		// Console mode, or an -activate or -office argument anywhere in the list, goes to
		// BatchConverter; anything else starts the window.
		if (Controller.isConsoleMode())
			BatchConverter.main(args);
		else
		if (Arrays.asList(args).contains("-activate")
				|| Arrays.asList(args).contains("-office"))
		{
			BatchConverter.main(args);
		}
		else
		{
			DeskUNPDFApplicationWindow.main(args);
		}
	}
}
