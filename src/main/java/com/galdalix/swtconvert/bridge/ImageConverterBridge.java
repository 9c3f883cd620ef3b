/*
 * Produces a TYPE_INT_ARGB CachedBufferedImage from an AWT image via the inherited convert method.
 * Images whose colour space matches the test below are instead rewritten as PNG into a byte buffer
 * and read back with ImageIO, and that decoded image is the result.
 */
package com.galdalix.swtconvert.bridge;

import com.galdalix.bufferedimage.CachedBufferedImage;

import de.intarsys.cwt.swt.image.ImageConverterAwt2Swt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

class ImageConverterBridge extends ImageConverterAwt2Swt {
    public ImageConverterBridge(BufferedImage awtImage) {
        super(awtImage);
    }

    final BufferedImage convertImage() {
        BufferedImage awtImage = getBufferedImage();
        CachedBufferedImage result = new CachedBufferedImage(awtImage.getWidth(), awtImage.getHeight(), BufferedImage.TYPE_INT_ARGB);

        String colorSpaceClassName = getBufferedImage().getColorModel().getColorSpace().getClass().getName()
                .toLowerCase();
        // Because && groups before ||, any colour space class name containing "devicen" qualifies,
        // while one containing "icc_colorspace" needs at least 1,000,000 pixels. For example,
        // 2000x500 qualifies and 999x1000 does not.
        if (colorSpaceClassName.contains("devicen")
                || colorSpaceClassName.contains("icc_colorspace") && awtImage.getWidth() * awtImage.getHeight() >= 1000000) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ImageOutputStream ios = new MemoryCacheImageOutputStream(bos);
                // A false return means ImageIO found no PNG writer, so control falls through to
                // the direct conversion.
                if (ImageIO.write(getBufferedImage(), "png", ios)) {
                    ios.flush();
                    ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
                    return ImageIO.read(bis);
                }
            } catch (IOException ioe) {
                // fall back to the direct conversion below
            }
        }

        convert(awtImage, result);
        return result;
    }
}
