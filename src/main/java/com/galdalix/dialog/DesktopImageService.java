package com.galdalix.dialog;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSNative;
import com.galdalix.controller.FileChooser;
import com.galdalix.nativeimage.NativeImage;
import com.galdalix.swingapp.app.NativeServices;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.program.Program;

public class DesktopImageService implements NativeServices {

    @Override
    public synchronized void init() {
    }

    @Override
    public final synchronized void saveImageToFile(File file, BufferedImage image) {
        NativeImage.encodePNG(file, image);
    }

    @Override
    public final synchronized void saveImageToPath(String file, BufferedImage image) {
        NativeImage.encodePNG(file, image);
    }

    @Override
    public final synchronized byte[] resizeImageToPng(BufferedImage image) {
        return NativeImage.encodePNG(image);
    }

    @Override
    public final synchronized BufferedImage loadScaledImage(String path, int w, int h, int mode) {
        BufferedImage img = loadImage(path);
        return scaleImage(img, w, h, mode);
    }

    @Override
    public final synchronized BufferedImage loadImage(String path) {
       try {
            return ImageIO.read(new FileImageInputStream(new File(path)));
        } catch(IOException e) {
            throw new DDException(5, e);
        }
    }

    @Override
    public final synchronized BufferedImage scaleImage(BufferedImage image, int w, int h, int mode) {
        BufferedImage newImage = ImageUtils.createImage(w, h, Transparency.OPAQUE);
        if(mode == 0) {
            double scaleX = w / (double)image.getWidth();
            double scaleY = h / (double)image.getHeight();
            AffineTransformOp tf = new AffineTransformOp(AffineTransform.getScaleInstance(scaleX, scaleY), 
                        AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
            tf.filter(image, newImage);
        } else {
            // Native resize, then copy the 3-byte pixels into the target image.
            ImageData imageData = NativeImage.resizePNG(NativeImage.encodePNG(image), w, h);
            byte[] data = imageData.data;
            int mark = 0;
            for (int y = 0; y<imageData.height; y++) {
                int offset = y * imageData.bytesPerLine;
                for (int x = 0; x < imageData.width; x++) {
                    int r = data[offset];
                    if(r <0) {
                        r += 256;
                    }
                    int g = data[offset + 1]; 
                    if(g < 0) {
                        g += 256;
                    }
                    int b = data[offset + 2];
                    if(b < 0) {
                        b += 256;
                    }
                    // the three bytes make a 24-bit pixel whose channels the platform palette places
                    RGB rgb = imageData.palette.getRGB(r<<16 | g<<8 | b);
                    newImage.setRGB(x, y, rgb.red<<16 | rgb.green<<8 | rgb.blue);
                    offset += 3;
                }
            }
            image = null;
            data = null;
        }
        return newImage;
    }

    @Override
    public final synchronized BufferedImage compressImage(BufferedImage image, float ratio, int mode) {
        return scaleImage(image, (int)(ratio * image.getWidth()), (int)(ratio * image.getHeight()), mode);
    }

    @Override
    public synchronized FileChooser createFileSelector(Window gui) {
            FileChooser selector = null;
            if(OSNative.getOS() == 1) {
                selector = new NativeFileChooser();
            }
            
            return selector;
    }

    @Override
    public final synchronized String readResourceText(String path) {
        Program program = Program.findProgram(path);
        return (program == null) ? null : program.getName();
    }

    @Override
    public final synchronized void openExternal(String url) {
        boolean launched = false;
        int dot = url.lastIndexOf(".");
        if(dot != -1) {
            Program program = Program.findProgram(url.substring(dot));
            if(program != null) {
                program.execute(url);
                launched = true;
            }
        }
        if(!launched) {
            Program.launch(url);
        }
    }

    private static RenderingHints createRenderingHints() {
        Map hints = new HashMap();
        hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        hints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        hints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        return new RenderingHints(hints);
    }

    private static BufferedImage decodePng(ImageData image) {
        byte[] data = NativeImage.encodePNG(image);
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch(IOException e) {
            throw new DDException(5, e);
        } 
    }

}
