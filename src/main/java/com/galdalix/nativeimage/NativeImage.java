/*
 * Bridges SWT ImageData and AWT BufferedImage to native JPEG and PNG routines. The decoders fill
 * ImageParams and wrap the pixels as 24-bit ImageData with OS-dependent colour masks. The encoders
 * pass pixel arrays plus a red/blue swap flag, or fall back to ImageIO for other images. A
 * synchronized map links 1x1 placeholder ImageData to the BufferedImage it stands for. The static
 * block sets the masks and loads the native library when it is present.
 */
package com.galdalix.nativeimage;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.Utils;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class NativeImage {

	/**
	 * Set once in the static block: for OS code 1 red sits in the low byte, otherwise in the high
	 * byte.
	 */
	private static int RED_MASK, GREEN_MASK, BLUE_MASK;

	/**
	 * Read and written only inside synchronized methods, so placeholder registration and lookup
	 * are serialized on the class.
	 */
	private static Map fakeImageData;

	public static ImageData decodeJPEG(InputStream inStr) throws IOException {
		return decodeJPEG(Utils.readAll(inStr));
	}

	public static ImageData decodeJPEG(byte[] data) {
		ImageParams params = new ImageParams();
		decodeJPEG(params, data);
		PaletteData paletteData = createPlatformPaletteData();
		// The native call fills width, height and decodedData. A scanline pad of 1 means rows are
		// taken as tightly packed, with no extra padding bytes.
		ImageData imageData = new ImageData(params.width, params.height, 24, paletteData, 1, params.decodedData);
		return imageData;
	}

	/*
	 * Wraps the image in a 1x1 placeholder ImageData (marked by height -1)
	 * that fromFakeImageData maps back to the original image.
	 */
	public static synchronized ImageData toFakeImageData(BufferedImage bimg) {
		ImageData ret = new ImageData(1, 1, 24, new PaletteData(255, 255, 255));
		fakeImageData.put(ret, bimg);
		// The height is set to -1 only after the entry is stored. isFakeImageData requires both
		// this marker and membership in the map.
		ret.height = -1;
		return ret;
	}

	public static synchronized boolean isFakeImageData(ImageData imageData) {
		return imageData.height == -1 && fakeImageData.containsKey(imageData);
	}

	public static synchronized BufferedImage fromFakeImageData(ImageData imageData) {
		// Removing the entry means each placeholder converts back only once; a second call returns
		// null.
		return (BufferedImage) fakeImageData.remove(imageData);
	}

	public static synchronized void encodePNG(String outfile, ImageData imageData) {
		// The bytes per pixel come from the depth; for example depth 24 shifted right by 3 gives
		// 3. A false result from the native writer becomes DDException code 5.
		if (!pngSaveImageToFile(outfile, imageData.data, imageData.alphaData, imageData.width, imageData.height, 8, imageData.depth >> 3, imageData.bytesPerLine, isFlipRB(imageData))) {
			throw new DDException(5, "Error saving PNG image to: " + outfile, (String) null);
		}
	}

	public static synchronized byte[] encodePNG(ImageData imageData) {
		byte[] outArr = pngSaveImageToMem(imageData.data, imageData.alphaData, imageData.width, imageData.height, 8, imageData.depth >> 3, imageData.bytesPerLine, isFlipRB(imageData));
		return outArr;
	}

	public static synchronized void encodePNG(File f, BufferedImage out) {
		encodePNG(f.getAbsolutePath(), out);
	}

	public static synchronized void encodePNG(String f, BufferedImage _out) {
		try {
			BufferedImage out = ImageUtils.ensureRgb(_out);
			int type = out.getType();
			if (canEncodeDirectly(out)) {
				// getData returns a copy of the raster, so the native writer receives a copy of
				// the pixel ints. The row stride is width times 4, and alpha is kept only for
				// TYPE_INT_ARGB.
				if (!pngSaveImageToFileOneArray(f, ((DataBufferInt) out.getData().getDataBuffer()).getData(), out.getWidth(), out.getHeight(), 8, type == BufferedImage.TYPE_INT_ARGB, out.getWidth() * 4, isFlipRB(out))) {
					throw new DDException(5, "Error saving PNG image to: " + f, (String) null);
				}
			}
			else {
				FileOutputStream ostr = new FileOutputStream(f);
				try {
					ImageOutputStream iostr = new MemoryCacheImageOutputStream(ostr);
					// Images that cannot take the direct path are written by ImageIO, and the file
					// stream is closed in finally even when writing throws.
					ImageIO.write(out, "png", iostr);
				}
				finally {
					ostr.close();
				}
			}
		}
		catch (IOException e) {
			throw new DDException(5, e);
		}
	}

	public static synchronized byte[] encodePNG(BufferedImage _out) {
		try {
			BufferedImage out = ImageUtils.ensureRgb(_out);
			int type = out.getType();
			if (canEncodeDirectly(out)) {
				return pngSaveImageToMemOneArray(((DataBufferInt) out.getData().getDataBuffer()).getData(), out.getWidth(), out.getHeight(), 8, type == BufferedImage.TYPE_INT_ARGB, out.getWidth() * 4, isFlipRB(out));
			}
			else {
				ByteArrayOutputStream ostr = new ByteArrayOutputStream();
				ImageOutputStream iostr = new MemoryCacheImageOutputStream(ostr);
				ImageIO.write(out, "png", iostr);
				// Flushing pushes the bytes cached by MemoryCacheImageOutputStream into the byte
				// array before it is copied out.
				iostr.flush();
				return ostr.toByteArray();
			}
		}
		catch (IOException e) {
			throw new DDException(5, e);
		}
	}

	public static synchronized ImageData resizePNG(String filename, int x, int y) {
		if (x > 1000) {
			System.out.println("width=" + x + ", height=" + y);
		}
		ImageParams params = new ImageParams();
		// Exactly one of filename and bytes is non-null; the native call fills params the same way
		// decodeJPEG does.
		resizePNG(filename, x, y, null, params);
		PaletteData paletteData = createPlatformPaletteData();
		ImageData imageData = new ImageData(params.width, params.height, 24, paletteData, 1, params.decodedData);
		return imageData;
	}

	public static synchronized ImageData resizePNG(byte[] bytes, int x, int y) {
		ImageParams params = new ImageParams();
		resizePNG(null, x, y, bytes, params);
		PaletteData paletteData = createPlatformPaletteData();
		ImageData imageData = new ImageData(params.width, params.height, 24, paletteData, 1, params.decodedData);
		return imageData;
	}

	public static synchronized ImageData loadPNG(String filename) {
		// Passes -1 for both sizes straight through to the native resize call.
		return resizePNG(filename, -1, -1);
	}

	public static synchronized ImageData loadPNG(byte[] bytes) {
		return resizePNG(bytes, -1, -1);
	}

	private static native void decodeJPEG(ImageParams params, byte[] data);

	private static native boolean pngSaveImageToFile(String filename, byte[] data, byte[] aData, int width, int height, int bitDepth, int bpp, int bytesPerLine, boolean flipRB);

	private static native byte[] pngSaveImageToMem(byte[] data, byte[] aData, int width, int height, int bitDepth, int bpp, int bytesPerLine, boolean flipRB);

	private static native boolean pngSaveImageToFileOneArray(String filename, int[] data, int width, int height, int bitDepth, boolean hasAlpha, int bytesPerLine, boolean flipRB);

	private static native byte[] pngSaveImageToMemOneArray(int[] data, int width, int height, int bitDepth, boolean hasAlpha, int bytesPerLine, boolean flipRB);

	private static native void resizePNG(String filename, int sizeX, int sizeY, byte[] bytes, ImageParams params);

	private static native void shorten32To24(byte[] data, int width, int height, int bytesPerLine, boolean flipRB);

	public static PaletteData createPlatformPaletteData() {
		return new PaletteData(RED_MASK, GREEN_MASK, BLUE_MASK);
	}

	public static Image createImage(Device device, int width, int height) {
		return new Image(device, new ImageData(width, height, 24, createPlatformPaletteData()));
	}

	private NativeImage() {
	}

	private static boolean canEncodeDirectly(BufferedImage im) {
		int type = im.getType();
		if (type != BufferedImage.TYPE_INT_ARGB && type != BufferedImage.TYPE_INT_RGB) {
			return false;
		}
		// Large images take the ImageIO path; for example 800 by 800 is 640000 pixels and goes to
		// ImageIO, while 800 by 799 is encoded directly.
		if (im.getWidth() * im.getHeight() >= 640000) {
			return false;
		}
		return true;
	}

	private static boolean isFlipRB(ImageData imageData) {
		// With the platform masks, blueMask is 0xFF for OS codes other than 1, which gives false,
		// and 0xFF0000 for code 1, which gives true.
		return imageData.palette.blueMask != 255;
	}

	private static boolean isFlipRB(BufferedImage bufImage) {
		if (!(bufImage.getColorModel() instanceof DirectColorModel)) {
			return false;
		}
		// The sense is the reverse of the ImageData version: TYPE_INT_RGB has blue mask 0xFF and
		// returns true. Colour models that are not DirectColorModel return false.
		return ((DirectColorModel) bufImage.getColorModel()).getBlueMask() == 255;
	}

	static {
		int bigRed, bigGreen, bigBlue;
		switch (OSNative.getOS()) {
			case 1:
				bigRed = 0xFF;
				bigGreen = 0xFF00;
				bigBlue = 0xFF0000;
				break;
			default:
				bigRed = 0xFF0000;
				bigGreen = 0xFF00;
				bigBlue = 0x0000FF;
		}
		RED_MASK = bigRed;
		GREEN_MASK = bigGreen;
		BLUE_MASK = bigBlue;
		// If the library is absent, no native method is bound, and calling any of them throws
		// UnsatisfiedLinkError.
		if (OSNative.isNativeImageLibraryPresent()) {
			Utils.loadNative("com.galdalix.nativeimage");
		}
		// The map is created at the end of class initialization, so it exists before any
		// placeholder method can run.
		fakeImageData = new HashMap();
	}

}
