/*
 * Decides at class load, through the singleton INSTANCE, whether OCR can run: it compares SHA-1
 * digests of two native libraries with values from stingraylib.properties, loads the OCR library,
 * and falls back to a tesseract executable when that fails. ready holds the outcome and gates
 * getEngine; loadNativeLibrary repeats the check and load on demand.
 */
package com.galdalix.ocr;

import com.galdalix.common.util.AppSettings;
import com.galdalix.common.util.FileUtils;
import com.galdalix.common.util.Sha1Digest;

import java.io.File;
import java.io.IOException;

public class OcrAvailability
{
	public static final OcrAvailability INSTANCE = new OcrAvailability();

	private static final String OCR_LIBRARY = "com.galdalix.ocr";
	private static final String IDRS_INTERFACE_LIBRARY = "IDRSInterfaceDLL";

	private boolean ready;
	/**
	 * Set in the constructor when readiness rests on tesseract.
	 */
	private static boolean tesseractOnly;

	public final boolean isReady()
	{
		return ready;
	}

	public final boolean isFreeEdition()
	{
		// True only when the setting names com.galdalix.ocr.impl.OCRImplFree exactly.
		return AppSettings.getInstance().getRequiredProperty("/app.properties", "app.stingray.ocrimpl").compareTo(
				"com.galdalix.ocr.impl.OCRImplFree") == 0;
	}

	public final boolean hasTesseract()
	{
		return hasExecutable("tesseract", "");
	}

	public final boolean loadNativeLibrary()
	{
		// Both digests must match; ready becomes true only if the load then succeeds.
		if (!checksumMatches(OCR_LIBRARY, "ocrlib.checksum")
				|| !checksumMatches(IDRS_INTERFACE_LIBRARY, "ocrcpplib.checksum"))
			return false;

		try
		{
			System.loadLibrary(OCR_LIBRARY);
			ready = true;
			return true;
		}
		catch (UnsatisfiedLinkError e)
		{
			return false;
		}
	}

	public final OcrEngine getEngine()
	{
		if (!ready)
			return null;

		// Returns the object AppSettings gives for IMPL_KEY, cast to OcrEngine.
		return (OcrEngine) AppSettings.getInstance().getObject(OcrEngine.IMPL_KEY);
	}

	private static boolean hasExecutable(String name, String workingDir)
	{
		boolean found = false;

		// Only an OS name starting with "windows " (with the space) adds .exe.
		if (System.getProperty("os.name").toLowerCase().startsWith("windows "))
			name += ".exe";

		if (FileUtils.findLibraryFile(name) != null)
			found = true;

		return found;
	}

	private static boolean checksumMatches(String libraryName, String checksumKey)
	{
		String fileName;
		// For example, com.galdalix.ocr becomes com.galdalix.ocr.dll on Windows and
		// libcom.galdalix.ocr.so elsewhere.
		if (System.getProperty("os.name").toLowerCase().startsWith("windows "))
			fileName = libraryName + ".dll";
		else
			fileName = "lib" + libraryName + ".so";

		boolean matches = false;
		File file = FileUtils.findLibraryFile(fileName);
		if (file != null)
		{
			try
			{
				// Hex digests compare ignoring case; a missing file or a read error leaves matches
				// false.
				matches = Sha1Digest.sha1Hex(FileUtils.readBytes(file)).equalsIgnoreCase(
						AppSettings.getInstance().getRequiredProperty("/stingraylib.properties", checksumKey));
			}
			catch (IOException e)
			{
			}
		}

		return matches;
	}

	private OcrAvailability()
	{
		// neither library checks out: fall back to tesseract if present
		if (!checksumMatches(OCR_LIBRARY, "ocrlib.checksum")
				&& !checksumMatches(IDRS_INTERFACE_LIBRARY, "ocrcpplib.checksum"))
		{
			if (!hasExecutable("tesseract", ""))
				return;

			tesseractOnly = true;
			ready = true;
		}

		// Also runs after the tesseract fallback; a failed load leaves ready false only when no
		// tesseract executable is found.
		try
		{
			System.loadLibrary(OCR_LIBRARY);

			ready = true;
		}
		catch (UnsatisfiedLinkError e)
		{
			if (!hasExecutable("tesseract", ""))
				return;

			tesseractOnly = true;
			ready = true;
		}
	}
}
