package com.galdalix.ocr;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Interface to the IDRS Optical Character Recognition engine.
 */
public class GaldalixOCR
{
	private static final byte[] licenseData;
	private static final byte[] calendarData;
	private static final String dataPath;

	private static native String nat_ocr(byte[] licenseData, int flags, String imageFile, String dataPath,
			byte[] calendarData, int language, int customDPI, int pageNum, IPageCallback layoutImpl);

	/**
	 * Any failure here aborts class initialization, and the class cannot be used afterwards.
	 */
	static
	{
		try
		{
			licenseData = Utils.readAll(GaldalixOCR.class.getResourceAsStream("/idrs_license.dat"));
			calendarData = Utils.readAll(GaldalixOCR.class.getResourceAsStream("/calendar.dat"));

			String url = GaldalixOCR.class.getResource("/eng.ytr").toExternalForm();
			// The data files must sit in a plain directory. A resource inside a jar gives a jar:
			// URL and is rejected.
			if (!url.startsWith("file:/"))
				throw new IllegalArgumentException(url);

			// substring(5) drops "file:": file:/opt/ocr/eng.ytr gives /opt/ocr/eng.ytr, whose
			// parent is /opt/ocr. Only %20 is decoded, and other escapes remain.
			dataPath = new File(url.substring(5)).getParentFile().getAbsolutePath().replace("%20", " ");

		}
		catch (IOException e)
		{
			throw new DDException(5, e);
		}

		Utils.loadNative("com.galdalix.ocr");
	}

	/**
	 * Performs OCR on the specified page image.
	 * 
	 * @param pageNumber
	 *            page number in the output
	 * @param imageFile
	 *            name of the image file to be OCR'ed
	 * @param lang
	 *            ISO code of the language of interest
	 */
	public static synchronized void recognize(int pageNumber, String imageFile, String lang, int customDPI, int pageNum,
			IPageCallback callback)
	{
		// language ids of the native engine
		int language = 0;
		// Any other code, including eng, keeps language 0. A null lang throws
		// NullPointerException.
		if (lang.equals("spa"))
			language = 3;
		else if (lang.equals("fra"))
			language = 2;
		else if (lang.equals("por"))
			language = 10;

		// the current time is spliced into the calendar data after its first 34 bytes
		byte[] calData = new byte[128];
		// calendarData needs at least 120 bytes. Bytes 0-33 are copied, then bytes 34-119 land at
		// 42-127.
		System.arraycopy(calendarData, 0, calData, 0, 34);

		long ms = System.currentTimeMillis();
		// The millisecond time goes into bytes 34-41, lowest byte first.
		calData[34] = (byte) ((ms) & 0xFF);
		calData[35] = (byte) ((ms >> 8) & 0xFF);
		calData[36] = (byte) ((ms >> 16) & 0xFF);
		calData[37] = (byte) ((ms >> 24) & 0xFF);
		calData[38] = (byte) ((ms >> 32) & 0xFF);
		calData[39] = (byte) ((ms >> 40) & 0xFF);
		calData[40] = (byte) ((ms >> 48) & 0xFF);
		calData[41] = (byte) ((ms >> 56) & 0xFF);
		System.arraycopy(calendarData, 34, calData, 42, 128 - 42);

		String errMsg = nat_ocr(licenseData, pageNumber, imageFile, dataPath, calData, language, customDPI, pageNum,
				callback);
		// A message returned by the engine is thrown as DDException.
		if (!Utils.isEmpty(errMsg))
			throw new DDException(5, errMsg);
	}

	public static native void prepareImage(String imageFile, int flags);
}
