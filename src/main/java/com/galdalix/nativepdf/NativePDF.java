/*
 * Wraps a native PDF library. The constructor opens a document into a native handle, and each page
 * render is written by native code to a temporary BMP that ImageIO reads back. The handle is
 * released by dispose or by finalization. Static helpers run an external helper executable to
 * extract embedded fonts into a temporary directory and read them back through its mapping.dat
 * file. Other static helpers register font bytes with the native layer as files in a per-user font
 * directory. The native library is loaded in the static initializer, so it is in place before any
 * native method runs.
 */
package com.galdalix.nativepdf;

import com.galdalix.bufferedimage.DDBufferedImage;
import com.galdalix.common.util.FileUtils;
import com.galdalix.common.util.Utils;

import de.intarsys.tools.file.TempTools;
import de.intarsys.tools.stream.StreamTools;
import de.intarsys.tools.system.SystemTools;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class NativePDF
{
	/**
	 * Per-user directory where registerNativeFont writes font files; cleanupTempFonts deregisters
	 * every file found here.
	 */
	private static final File TEMP_FONT_DIR;

	private File pdfFile;
	/**
	 * Native document handle; 0 means never opened (file missing) or already disposed, and
	 * instance methods check it before native calls.
	 */
	private long handle;

	static
	{
		// Loading here guarantees the library is present before any native call; if loading fails
		// the class cannot initialize.
		System.loadLibrary("NativePDF");

		TEMP_FONT_DIR = new File(new File(System.getProperty("user.home")), ".deskpdf/fonts");
		TEMP_FONT_DIR.mkdirs();
	}

	public static void main(String[] args) throws IOException
	{
		NativePDF pdf = new NativePDF(new File("/Users/jdoe/Downloads/core/Site Plan 280311.pdf"), null, null);
		BufferedImage img = pdf.getPageImage(1, null, 1500, 0, 0);

		DDBufferedImage.write(img, "png", new File("/tmp/haha.png"));
	}

	/**
	 * New instance
	 */
	public NativePDF(File pdfFile, String ownerPassword, String userPassword)
	{
		this.pdfFile = pdfFile;

		// When the file does not exist the handle stays 0, so isValid returns false and
		// getPageImage returns null.
		if (pdfFile.exists())
		{
			this.handle = nativeOpen(pdfFile.getAbsolutePath(), ownerPassword, userPassword);
		}
	}

	/**
	 * Returns null when the handle is 0, the native render reports failure, or reading the BMP
	 * throws IOException; instance synchronization serializes renders on one document.
	 */
	public synchronized BufferedImage getPageImage(int pageNum, AffineTransform xform, int width, int height,
			int rotate)
	{
		if (this.handle == 0L)
			return null;

		boolean success;
		// Native code renders to a file path rather than memory; the finally block deletes this
		// file on every exit path.
		File temp = TempTools.createTempFile("ddpgimg", ".bmp");
		try
		{
			if (xform == null)
				success = nativeGetPageImage(this.handle, temp.getAbsolutePath(), pageNum, width, height, rotate);
			else
			{
				double[] flat = new double[6];
				// getMatrix fills m00, m10, m01, m11, m02, m12 in that order, so a scale of 2 with
				// translation (10,20) is passed as 2, 0, 0, 2, 10, 20.
				xform.getMatrix(flat);

				// fall back to the shear component when the x scale is zero
				double scale = flat[0];
				if (Math.abs(scale) < 0.0001)
					scale = flat[1];

				success = nativeGetPageImageX(this.handle, temp.getAbsolutePath(), pageNum, flat[0], flat[1], flat[2],
						flat[3], flat[4], flat[5], width, height, rotate);
			}

			if (!success)
				return null;

			BufferedImage img = ImageIO.read(temp);
			temp.delete();

			return img;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			temp.delete();
		}
	}

	/**
	 * Whether file pointer is valid
	 * 
	 * @return whether the native document is open
	 */
	public final synchronized boolean isValid()
	{
		if (this.handle != 0)
			return true;

		return false;
	}

	/**
	 * Dispose the native instance
	 */
	public final synchronized void dispose()
	{
		if (this.handle != 0)
		{
			nativeRelease(this.handle);
			this.handle = 0;
		}
	}

	/**
	 * Extracts fonts embedded within the specified file so that they can be
	 * loaded into a Java Document.
	 * 
	 * @parm fontFile a font file
	 * @param fonts
	 *            out - collection to be filled with once we have extracted them
	 *            from the pdf
	 * @param ispdf
	 *            whether the file is a pdf
	 * @return whether the extraction succeeded.
	 */
	public static boolean extractFonts(File fontFile, List<ExtractedTTFont> fonts, boolean ispdf)
	{
		if (!fontFile.exists() || !fontFile.canRead())
			return false;

		BufferedReader rdr = null;
		FileInputStream fi = null;
		File tempDir = null;
		try
		{
			tempDir = TempTools.createTempDir("ddfnt", ".tmp");

			// The helper is looked up in the directory named by java.library.path, which also
			// becomes its working directory.
			File dir = new File(System.getProperty("java.library.path"));
			dir = dir.getCanonicalFile();

			String exe = new File(dir, "ddfext").getAbsolutePath();
			if (!ispdf)
				exe += '1';

			if (SystemTools.isWindows())
				exe += ".exe";

			ProcessBuilder pb = new ProcessBuilder(exe, fontFile.getAbsolutePath(), tempDir.getAbsolutePath(), "1");

			// let the helper process load its libraries from the library directory
			Map<String, String> env = pb.environment();
			env.put("DYLD_LIBRARY_PATH", dir.getAbsolutePath());

			// Merging stderr lets one reader drain all output, and every line of either stream
			// counts as progress.
			pb.redirectErrorStream(true);
			pb.directory(dir);

			Process p = pb.start();

			// Shared between this thread and the watcher; volatile fields make the reader's
			// timestamps and the terminate flag visible across threads.
			class CommunicationsParms
			{
				volatile long lastSystemTimeOp;
				volatile Process process;
				volatile boolean terminate;
				volatile boolean aborted;
			}

			final CommunicationsParms parms = new CommunicationsParms();
			parms.process = p;

			// kills the process once its output has stalled
			class Watcher implements Runnable
			{
				private CommunicationsParms parms;

				Watcher(CommunicationsParms parms)
				{
					this.parms = parms;
				}

				@Override
				public final void run()
				{
					// Every 15 seconds the watcher checks whether the timestamp moved; if the last
					// line arrived at time t and the value is still t after the sleep, it kills
					// the process. Until a first line arrives, last is 0 and the watcher never
					// kills.
					while (!this.parms.terminate)
					{
						long last = this.parms.lastSystemTimeOp;
						Utils.sleep(15000L);

						if (!this.parms.terminate && last == this.parms.lastSystemTimeOp && last != 0)
						{
							System.out.println("Terminating font extraction process because it's taking too long.");
							this.parms.aborted = true;
							this.parms.process.destroy();
						}
					}
				}
			}

			new Thread(new Watcher(parms)).start();

			String line;
			int ret;
			try
			{
				rdr = new BufferedReader(new InputStreamReader(p.getInputStream()));
				// Line content is ignored; only the time of each read matters.
				while ((line = rdr.readLine()) != null)
					parms.lastSystemTimeOp = System.currentTimeMillis();

				rdr.close();

				ret = p.waitFor();
			}
			finally
			{
				// Ends the watcher loop, though the watcher may still sleep up to 15 seconds.
				parms.terminate = true;
			}
			// An abort by the watcher makes the result false.
			if (ret != 0 || parms.aborted)
				return false;

			File mapping = new File(tempDir, "mapping.dat");
			if (!mapping.exists())
				return false;

			rdr = new BufferedReader(new FileReader(mapping));

			// Each entry is "fontName|sanitizedName", for example "Sans|f1", which loads f1.ttf
			// from the temp dir; blank lines, lines without exactly two fields, or a missing .ttf
			// are skipped.
			while ((line = rdr.readLine()) != null)
			{
				line = line.trim();
				if (line.isEmpty())
					continue;

				String[] fields = line.split("\\|");
				if (fields.length != 2)
					continue;

				String fontName = fields[0];
				String sanitizedName = fields[1];

				File sanitized = new File(tempDir, sanitizedName + ".ttf");
				if (!sanitized.exists())
					continue;

				fi = new FileInputStream(sanitized);
				// Bytes are copied into memory because the temp dir is deleted in finally.
				byte[] fontData = StreamTools.toByteArray(fi);
				fi.close();

				ExtractedTTFont ef = new ExtractedTTFont(fontName, sanitizedName, fontData);

				fonts.add(ef);
			}

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return false;
		}
		finally
		{
			if (fi != null)
			{
				try
				{
					fi.close();
				}
				catch (IOException e)
				{
				}
			}

			if (rdr != null)
			{
				try
				{
					rdr.close();
				}
				catch (IOException e)
				{
				}
			}

			if (tempDir != null)
				FileUtils.deleteRecursively(tempDir);
		}
	}

	/**
	 * Returns the absolute path to pass to deregisterNativeFont, or null if writing or native
	 * registration fails; a failed write deletes the partial file and rethrows into the outer
	 * catch.
	 */
	public static String registerNativeFont(byte[] fontData)
	{
		try
		{
			File f = File.createTempFile("ddfnt", ".ttf", TEMP_FONT_DIR);
			FileOutputStream fo = new FileOutputStream(f);
			try
			{
				fo.write(fontData);
			}
			catch (IOException e)
			{
				fo.close();
				f.delete();
				throw e;
			}
			fo.close();

			if (!nativeRegisterFont(f.getAbsolutePath()))
				return null;

			return f.getAbsolutePath();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static void deregisterNativeFont(String fontFile)
	{
		nativeDeregisterFont(fontFile);
	}

	public static void cleanup()
	{
		// Deregisters every file in the font directory; the files themselves are not deleted here.
		cleanupTempFonts();
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Releases the handle if dispose was never called; dispose zeroes it, so the release never
		// happens twice.
		dispose();

		super.finalize();
	}

	/**
	 * Static synchronized natives lock NativePDF.class, so open, render and release calls are
	 * serialized across all instances; font registration is not locked.
	 */
	private native synchronized static long nativeOpen(String file, String ownerPassword, String userPassword);

	private native synchronized static boolean nativeGetPageImage(long handle, String outputFile, int pageNum,
			int width, int height, int rotate);

	private native synchronized static boolean nativeGetPageImageX(long handle, String outputFile, int pageNum,
			double matrix0, double matrix1, double matrix2, double matrix3, double matrix4, double matrix5, int width,
			int height, int rotate);

	private native synchronized static void nativeRelease(long handle);

	private native static boolean nativeRegisterFont(String fontFile);

	private native static void nativeDeregisterFont(String fontFile);

	private static void cleanupTempFonts()
	{
		File[] files = TEMP_FONT_DIR.listFiles();
		// listFiles returns null when the directory is missing or cannot be read.
		if (files == null)
			return;

		for (File f : TEMP_FONT_DIR.listFiles())
			nativeDeregisterFont(f.getAbsolutePath());
	}
}
