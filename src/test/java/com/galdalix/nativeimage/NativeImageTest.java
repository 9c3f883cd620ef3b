package com.galdalix.nativeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.galdalix.common.exception.DDException;

import org.eclipse.swt.graphics.ImageData;
import org.junit.Test;

public class NativeImageTest {

    private static BufferedImage sample() {
        BufferedImage im = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 20; y++)
            for (int x = 0; x < 40; x++)
                im.setRGB(x, y, x < 20 ? 0x102030 : 0xF0E0D0);
        return im;
    }

    @Test
    public void encodedPngDecodesToTheSamePixels() throws Exception {
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(NativeImage.encodePNG(sample())));
        assertEquals(40, back.getWidth());
        assertEquals(0x102030, back.getRGB(5, 5) & 0xFFFFFF);
        assertEquals(0xF0E0D0, back.getRGB(35, 15) & 0xFFFFFF);
    }

    @Test
    public void resizedPngHasTheAskedSizeAndColours() throws Exception {
        ImageData data = NativeImage.resizePNG(NativeImage.encodePNG(sample()), 20, 10);
        assertEquals(20, data.width);
        assertEquals(10, data.height);
        BufferedImage back = ImageUtil.toAWTImageFast(data);
        assertEquals(0x102030, back.getRGB(2, 2) & 0xFFFFFF);
        assertEquals(0xF0E0D0, back.getRGB(18, 8) & 0xFFFFFF);
    }

    @Test
    public void pngThatCannotBeWrittenIsReportedAsAnError() throws Exception {
        File notADir = File.createTempFile("plain", ".txt");
        try {
            NativeImage.encodePNG(new File(notADir, "page.png"), sample());
            fail("no error although no PNG was written");
        } catch (DDException expected) {
        } finally {
            Files.delete(notADir.toPath());
        }
    }

    private static BufferedImage[] writeAndRead(int type, BufferedImage... pages) throws Exception {
        File f = File.createTempFile("pages", ".tif");
        MultipageTIFFImage tiff = new MultipageTIFFImage(f, type, 128);
        for (BufferedImage page : pages) tiff.addImage(page, 128);
        tiff.commit();
        tiff.dispose();
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            ImageReader reader = readers.next();
            reader.setInput(in);
            BufferedImage[] back = new BufferedImage[reader.getNumImages(true)];
            for (int i = 0; i < back.length; i++) back[i] = reader.read(i);
            return back;
        } finally {
            Files.delete(f.toPath());
        }
    }

    @Test
    public void thresholdedTiffHoldsOneBitPages() throws Exception {
        BufferedImage[] back = writeAndRead(MultipageTIFFImage.THRESSHOLDED, sample(), sample());
        assertEquals(2, back.length);
        assertEquals(1, back[1].getColorModel().getPixelSize());
        assertEquals(0x000000, back[1].getRGB(5, 5) & 0xFFFFFF);
        assertEquals(0xFFFFFF, back[1].getRGB(35, 15) & 0xFFFFFF);
    }

    @Test
    public void ditheredTiffSpreadsGreyOverBlackAndWhite() throws Exception {
        BufferedImage grey = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 40; x++)
                grey.setRGB(x, y, 0x808080);
        BufferedImage page = writeAndRead(MultipageTIFFImage.DITHERED, grey)[0];
        int black = 0;
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 40; x++)
                if ((page.getRGB(x, y) & 0xFFFFFF) == 0) black++;
        assertTrue("black pixels: " + black, black > 600 && black < 1000);
    }
}
