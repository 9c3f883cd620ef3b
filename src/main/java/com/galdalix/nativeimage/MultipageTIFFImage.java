/*
 * Builds a multipage TIFF file through a native library that is loaded when the class initializes.
 * The constructor opens a native handle with the conversion mode, threshold and resolution.
 * addImage repacks each BufferedImage into 3-byte RGB and appends it as a page. commit and dispose
 * pass the same handle back to the native side, so they are only meaningful after a successful
 * constructor.
 */
package com.galdalix.nativeimage;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.Utils;

import java.awt.image.BufferedImage;
import java.io.File;

public class MultipageTIFFImage {

	/**
	 * Values for toBWType. COLOR is the only value that makes the short constructor turn off
	 * one-bit monochrome output.
	 */
	public static final int DITHERED = 1;
	public static final int THRESSHOLDED = 2;
	public static final int COLOR = 3;
	private long handle;
	private int toBWType;
	private File outfile;
	private boolean oneBitMonochrome;

	static {
		// loads the native library, as NativeImage's static block does
		if (OSNative.isNativeImageLibraryPresent()) {
			Utils.loadNative("com.galdalix.nativeimage");
		}
	}

	public MultipageTIFFImage(File outfile, int toBWType, int threshold) {
		// Defaults to 300 by 300 resolution, with one-bit monochrome enabled for DITHERED,
		// THRESSHOLDED or any value other than COLOR.
		this(outfile, toBWType, threshold, 300, 300, toBWType != COLOR);
	}

	public MultipageTIFFImage(File outfile, int toBWType, int threshold, int xres, int yres, boolean oneBitMonochrome) {
		this.outfile = outfile;
		this.toBWType = toBWType;
		this.oneBitMonochrome = oneBitMonochrome;
		handle = natInit(outfile.getAbsolutePath(), toBWType, threshold, xres, yres, oneBitMonochrome);
		// A zero handle means native initialization failed. The object is never created, so there
		// is no handle to dispose.
		if (handle == 0) {
			throw new DDException(5, "Error initializing multipage TIFF image", (String) null);
		}
	}

	public final void addImage(BufferedImage bi, int pageAlignment) {
		byte[] bp = null;
		int width = bi.getWidth();
		int height = bi.getHeight();
		// getRGB returns packed default-sRGB ARGB ints, one per pixel, in row-major order with the
		// row stride equal to the width.
		int arr[] = bi.getRGB(0, 0, width, height, null, 0, width);
		bp = new byte[arr.length * 3];
		for (int y = 0; y < height; y++) {
			int begin = y * width * 3;
			int o = y * width;
			for (int x = 0; x < width; x++) {
				// The alpha byte is dropped and red, green and blue are written in that order; for
				// example 0x80FF1020 becomes bytes FF, 10, 20.
				int _arr = arr[o++];
				bp[begin++] = (byte) ((_arr & 0xFF0000) >> 16);
				bp[begin++] = (byte) ((_arr & 0x00FF00) >> 8);
				bp[begin++] = (byte) ((_arr & 0x0000FF));
			}
		}
		// Declares 3 channels and a row stride of width times 3 bytes, matching the unpadded
		// buffer built above.
		natAddImage(handle, width, height, 3, width * 3, bp, pageAlignment);
	}

	public final void commit() {
		natCommit(handle);
	}

	public final void dispose() {
		natDispose(handle);
	}

	private static native long natInit(String filename, int toBWType, int threshold, int xres, int yres, boolean oneBitMonochrome);

	private static native void natAddImage(long handle, int width, int height, int channels, int channelsBmp, byte[] bmpArr, int pageAlignment);

	private static native void natCommit(long handle);

	private static native void natDispose(long handle);

}
