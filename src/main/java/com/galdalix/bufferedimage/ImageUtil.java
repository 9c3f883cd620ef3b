/*
 * Resizes images through a native routine that works on PNG files. The in-memory variant writes
 * the image to a temporary PNG, releases the image, passes the file path to the native code and
 * reads the file back with ImageIO. The native library is loaded once, when the class is
 * initialized, and both methods report failure as null rather than by throwing.
 */
package com.galdalix.bufferedimage;

import de.intarsys.tools.file.TempTools;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageUtil {

    static {
        // Runs at class initialization; if the library cannot be loaded, the class fails to
        // initialize and neither resize can be called.
        System.loadLibrary("NativeImage");

    }

    /** Resizes the image natively by way of a temporary PNG file.
     * @param image
     * @param width
     * @param height
     * @return the resized image, or null on failure
     */
    public static BufferedImage resize(BufferedImage image, int width, int height) {
        File src = null;
        try {
            src = TempTools.createTempFile("ddimg", ".png");
            // DDBufferedImage.write stops a DDBufferedImage from returning its raster to the pool
            // while it is being written; other images go through plain ImageIO.
            if (DDBufferedImage.write(image, "png", src)) {
                // The input image is flushed on every path, including failures, so callers must
                // not use it after resize.
                image.flush(); // free up memory
                // A non-zero status means failure. On success the result is read back from the
                // same path that was passed to the native call.
                if (nativeResize(src.getAbsolutePath(), width, height) != 0) {
                    return null;
                }
                BufferedImage result = ImageIO.read(src);
                src.delete();
                return result;
            }
            image.flush();
            return null;
        } catch (Exception e) {
            image.flush();
            return null;
        } finally {
            // Removes the temporary file on every return path, including those that return null.
            if (src != null) {
                src.delete();
            }
        }
    }

    /**
     * Hands the caller's own file to the native code and reads that same path back, with no copy
     * made first; any exception yields null.
     */
    public static BufferedImage resize(File png, int width, int height) {
        try {
            if (nativeResize(png.getAbsolutePath(), width, height) != 0) {
                return null;
            }
            return ImageIO.read(png);
        } catch (Exception e) {
        }
        return null;
    }

    private ImageUtil() {
    }

    /**
     * Both callers treat 0 as success and any other value as failure.
     */
    private static native int nativeResize(String pngFileName, int width, int height);
}
