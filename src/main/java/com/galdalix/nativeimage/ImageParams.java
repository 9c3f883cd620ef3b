/*
 * A holder that the native decode and resize calls fill with the image width, height and pixel
 * bytes, which NativeImage then wraps in an ImageData.
 */
package com.galdalix.nativeimage;

public class ImageParams {

	int width, height;
	byte[] decodedData;

}
