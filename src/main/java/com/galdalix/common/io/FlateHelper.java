/*
 * Compresses and decompresses whole byte arrays in memory, through java.util.zip streams or, when
 * Utils.isGnu() was true at class load, through native methods. The public methods only choose the
 * path; each private path returns a new array.
 */
package com.galdalix.common.io;

import com.galdalix.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Inflates and deflates byte arrays, using native code when running under GCJ.
 *
 */
public class FlateHelper {
	
	public static byte[] inflate(byte[] dflate) throws IOException {
		return IS_GCJ ? natInflate(dflate) : jinflate(dflate);
	}
	
	public static byte[] deflate(byte[] inflate) throws IOException {
		return IS_GCJ ? natDeflate(inflate) : jdeflate(inflate);
	}
	
	/**
	 * Evaluated once, at class initialization, so the choice never changes afterwards.
	 */
	private static final boolean IS_GCJ = Utils.isGnu();

	private FlateHelper() {}

	private static byte[] jinflate(byte[] dflate) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(dflate);
		InputStream is = new InflaterInputStream(bais);
		byte[] inflate = Utils.readAll(is);
		is.close();
		return inflate;
	}

	private static byte[] jdeflate(byte[] inflate) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStream os = new DeflaterOutputStream(baos);
		os.write(inflate);
		// Closing finishes the deflater and writes its remaining output, so toByteArray must come
		// after it.
		os.close();
		byte[] dflate = baos.toByteArray();
		return dflate;
	}
	
	private static native byte[] natInflate(byte[] dflate);
	
	private static native byte[] natDeflate(byte[] inflate);
}
