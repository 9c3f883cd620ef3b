/*
 * Converts between SWT and AWT images and scales SWT images. scale draws the source into a new
 * image through a GC with antialiasing and high interpolation. It draws directly when OSNative
 * allows multiple display threads, and otherwise through DrawImageTask on the display thread.
 * toSWTImage goes through PNG bytes from NativeImage. toAWTImage copies pixels one at a time in
 * Java, and toAWTImageFast passes the raw bytes to a native routine.
 */
package com.galdalix.nativeimage;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.common.os.OSNative;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ImageUtil {

    /**
     * The caller owns the returned Image and must dispose it. syncExec blocks until the draw has
     * run, so gc.dispose never runs before the drawing is done.
     */
    public static Image scale(Image image, int width, int height) {
        Display display = (Display) image.getDevice();
        Image ret = new Image(display, width, height);
        GC gc = new GC(ret);
        gc.setAntialias(SWT.ON);
        gc.setTextAntialias(SWT.ON);
        gc.setAdvanced(true);
        gc.setInterpolation(SWT.HIGH);
        if (OSNative.isMultipleDisplayThreadsAllowed()) {
            drawImage(gc, image, width, height);
        }
        else {
            display.syncExec(new DrawImageTask(gc, image, width, height));
        }
        gc.dispose();
        return ret;
    }

    /**
     * Target sizes are truncated, so factor 0.5 on a 101x75 image gives 50x37.
     */
    public static Image scale(Image image, float factor) {
        Rectangle rect = image.getBounds();
        return scale(image, (int) (factor * rect.width), (int) (factor * rect.height));
    }

    /**
     * The conversion is a PNG round trip: NativeImage.encodePNG picks native or ImageIO encoding,
     * and SWT decodes the stream.
     */
    public static Image toSWTImage(Display display, BufferedImage image) {
        byte[] data = NativeImage.encodePNG(image);
        return new Image(display, new ByteArrayInputStream(data));
    }

    public static BufferedImage toAWTImage(ImageData imageData) {
        BufferedImage awtImage = null;
        PaletteData palette = imageData.palette;
        if (palette.isDirect) {
            // The SWT palette masks become the AWT masks, so the raster has red, green and blue
            // bands in that order.
            ColorModel colorModel = new DirectColorModel(imageData.depth, palette.redMask, palette.greenMask, palette.blueMask);
            awtImage = new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(imageData.width, imageData.height), false, null);
            WritableRaster raster = awtImage.getRaster();
            // This buffer is reused for every pixel. setPixels on a 1x1 area reads one sample per
            // band, in red, green, blue order.
            int[] pixelArray = new int[3];
            for (int y = 0; y < imageData.height; y++) {
                for (int x = 0; x < imageData.width; x++) {
                    int pixel = imageData.getPixel(x, y);
                    RGB rgb = palette.getRGB(pixel);
                    pixelArray[0] = rgb.red;
                    pixelArray[1] = rgb.green;
                    pixelArray[2] = rgb.blue;
                    raster.setPixels(x, y, 1, 1, pixelArray);
                }
            }
        }
        else {
            // Each component is narrowed to a byte, so 200 becomes (byte)-56, which
            // IndexColorModel reads back as unsigned 200.
            RGB rgbs[] = palette.getRGBs();
            byte red[] = new byte[rgbs.length];
            byte green[] = new byte[rgbs.length];
            byte blue[] = new byte[rgbs.length];
            for (int i = 0; i < rgbs.length; i++) {
                RGB rgb = rgbs[i];
                red[i] = (byte) rgb.red;
                green[i] = (byte) rgb.green;
                blue[i] = (byte) rgb.blue;
            }
            IndexColorModel colorModel = null;
            // SWT uses -1 to mean there is no transparent index, and then the plain
            // IndexColorModel constructor is used.
            if (imageData.transparentPixel != -1) {
                colorModel = new IndexColorModel(imageData.depth, rgbs.length, red, green, blue, imageData.transparentPixel);
            }
            else {
                colorModel = new IndexColorModel(imageData.depth, rgbs.length, red, green, blue);
            }
            awtImage = new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(imageData.width, imageData.height), false, null);
            WritableRaster raster = awtImage.getRaster();
            int[] pixelArray = new int[1];
            for (int y = 0; y < imageData.height; y++) {
                for (int x = 0; x < imageData.width; x++) {
                    int pixel = imageData.getPixel(x, y);
                    // Indexed pixels are stored as palette indices, which stay valid because the
                    // AWT color map copies the SWT palette order.
                    pixelArray[0] = pixel;
                    raster.setPixel(x, y, pixelArray);
                }
            }
        }
        return awtImage;
    }

    /**
     * Requires the image from ImageUtils.createImage to be backed by a DataBufferInt; otherwise
     * the cast throws ClassCastException. bpp is depth divided by 8, so 24-bit gives 3 and 32-bit
     * gives 4.
     */
    public static BufferedImage toAWTImageFast(ImageData imageData) {
        BufferedImage awtImage = ImageUtils.createImage(imageData.width, imageData.height, BufferedImage.TYPE_INT_RGB);
        byte[] imgData = imageData.data;
        int bpp = imageData.depth >> 3;
        int[] dstImgData = ((DataBufferInt) ((DataBufferInt) awtImage.getRaster().getDataBuffer())).getData();
        // bytesPerLine is the source row stride, which can exceed width times bpp because SWT pads
        // rows.
        toAWTImageFast(dstImgData, imgData, imageData.width, imageData.height, bpp, imageData.bytesPerLine);
        return awtImage;
    }

    private ImageUtil() {
    }

    private static native void toAWTImageFast(int[] dst, byte[] src, int width, int height, int bpp, int bytesPerLine);

    /**
     * Stretches the full source bounds into the rectangle from (0,0) to width x height on the GC.
     */
    static void drawImage(GC gc, Image image, int width, int height) {
        Rectangle rect = image.getBounds();
        gc.drawImage(image, 0, 0, rect.width, rect.height, 0, 0, width, height);
    }

}
