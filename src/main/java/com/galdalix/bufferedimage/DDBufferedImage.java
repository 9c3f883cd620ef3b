/*
 * Keeps a static pool of colour model and raster pairs for TYPE_INT_RGB and TYPE_INT_ARGB images,
 * keyed by width, height and type, so that a new image reuses the pixel storage of one that was
 * flushed or finalized. Construction pops a pair, allocating one only when the list is empty, and
 * flush pushes it back. Every accessor routes through checkValid, which logs any use after flush
 * without stopping it. The static write pins an image so it cannot give up its raster while
 * ImageIO writes it, and a repeated flush is logged but never pushes the raster twice.
 */
package com.galdalix.bufferedimage;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public class DDBufferedImage extends BufferedImage {

    public DDBufferedImage(int width, int height, int imageType) {
        // Arguments run left to right: makeColorModel pops a pair and pushes it back, then
        // makeRaster pops it again, so both come from one pair. The type is checked only after the
        // pool calls.
        super(makeColorModel(width, height, imageType), makeRaster(width, height, imageType), checkType(imageType), null);
        init();
        // Runs only with assertions enabled.
        assert imageType == getType() && width == getWidth() && height == getHeight() : "Bad image type";
    }

    /**
     * Marks the raster as caller-owned, so doFlush never adds it to the pool.
     */
    public DDBufferedImage(ColorModel cm, WritableRaster raster, boolean isRasterPremultiplied, Hashtable<?, ?> properties) {
        super(cm, raster, isRasterPremultiplied, properties);
        usesNonStandardRaster = true;
        init();
    }

    @Override
    public int getWidth() {
        checkValid();
        return super.getWidth();
    }

    @Override
    public int getHeight() {
        checkValid();
        return super.getHeight();
    }

    @Override
    public Raster getTile(int tileX, int tileY) {
        checkValid();
        return super.getTile(tileX, tileY);
    }

    @Override
    public WritableRaster getRaster() {
        // Once flushed, this raster may be in use by a newer image of the same size and type.
        checkValid();
        return super.getRaster();
    }

    @Override
    public Raster getData() {
        checkValid();
        return super.getData();
    }

    @Override
    public Raster getData(Rectangle rect) {
        checkValid();
        return super.getData(rect);
    }

    @Override
    public WritableRaster copyData(WritableRaster outRaster) {
        checkValid();
        return super.copyData(outRaster);
    }

    /**
     * Non-DDBufferedImage inputs go straight to ImageIO. A DDBufferedImage is written while
     * holding its monitor, the same one doFlush synchronizes on, so other threads cannot flush it
     * mid-write.
     */
    public static boolean write(BufferedImage image, String formatName, File output) throws IOException {
        if (image instanceof DDBufferedImage) {
            final DDBufferedImage ddbImage = (DDBufferedImage) image;
            // the image MUST NOT be flushed while it is being written
            synchronized (ddbImage) {
                try {
                    // A flush reached on this thread during the write re-enters the monitor, sees
                    // lockFlush and keeps the raster out of the pool.
                    ddbImage.lockFlush = true;
                    return ImageIO.write(image, formatName, output);
                } finally {
                    // Cleared even when the write throws.
                    ddbImage.lockFlush = false;
                }
            }
        } else {
            return ImageIO.write(image, formatName, output);
        }
    }

    @Override
    public void flush() {
        doFlush(false);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Only an image that was never flushed returns its raster here; deallocating=true
            // leaves flushStackTrace as it was.
            if (!flushed) {
                doFlush(true);
            }
        } finally {
            super.finalize();
        }
    }

    private static final WeakHashMap<DDBufferedImage, Boolean> CURRENT_IMAGES = new WeakHashMap<DDBufferedImage, Boolean>();
    /**
     * List of free pairs for each descriptor, used as a stack.
     */
    private static final SoftHashMap<RasterDescriptor, List<RasterAndColorModel>> CACHED_RASTERS = new SoftHashMap<RasterDescriptor, List<RasterAndColorModel>>();
    /**
     * Per-descriptor allocation totals; nothing decrements them.
     */
    private static final Map<RasterDescriptor, Integer> CACHED_RASTER_ALLOC_COUNT = new HashMap<RasterDescriptor, Integer>();
        
    /**
     * Keeps a colour model with the raster it was created for, so the two are pooled and handed
     * out together.
     */
    private static class RasterAndColorModel {
        ColorModel colorModel;
        WritableRaster raster;

        RasterAndColorModel(ColorModel colorModel, WritableRaster raster) {
            this.colorModel = colorModel;
            this.raster = raster;
        }
    }

    /**
     * Returns the pool's own list, creating and storing an empty one for a new descriptor.
     */
    private static synchronized List<RasterAndColorModel> makeRasterAndColorModelList(int width, int height, int imageType) {
        RasterDescriptor rd = new RasterDescriptor(width, height, imageType);
        List<RasterAndColorModel> racmList = CACHED_RASTERS.get(rd);
        if (racmList == null) {
            racmList = new ArrayList<RasterAndColorModel>();
            CACHED_RASTERS.put(rd, racmList);
        }
        return racmList;
    }

    private static synchronized RasterAndColorModel makeRasterAndColorModel(int width, int height, int imageType) {
        List<RasterAndColorModel> racmList = makeRasterAndColorModelList(width, height, imageType);
        RasterAndColorModel racm = null;
        RasterDescriptor rd = new RasterDescriptor(width, height, imageType);
        // Nothing free: allocate through a plain BufferedImage and count it. For example, two live
        // 64x64 TYPE_INT_ARGB images with none flushed give a count of 2 for that descriptor.
        if (racmList.isEmpty()) {
            BufferedImage bi = new BufferedImage(width, height, imageType);
            racm = new RasterAndColorModel(bi.getColorModel(), bi.getRaster());
            Integer nncount = CACHED_RASTER_ALLOC_COUNT.get(rd);
            if (nncount == null) {
                nncount = 1;
            } else {
                nncount += 1;
            }
            CACHED_RASTER_ALLOC_COUNT.put(rd, nncount);
            // Logs from the 71st allocation for a descriptor onward.
            if (nncount > 70) {
                System.err.println("[place breakpoint here] ACHTUNG: allocating too many of these instances");
            }
        } else {
            // Takes the last pair, the one returned most recently.
            int lastIndex = racmList.size() - 1;
            racm = racmList.get(lastIndex);
            racmList.remove(lastIndex);
        }
        return racm;
    }

    /**
     * Pushing the pair back lets the following makeRaster call pop the matching raster.
     */
    private static synchronized ColorModel makeColorModel(int width, int height, int imageType) {
        RasterAndColorModel racm = makeRasterAndColorModel(width, height, imageType);
        List<RasterAndColorModel> racmList = makeRasterAndColorModelList(width, height, imageType);
        racmList.add(racm);
        return racm.colorModel;
    }

    private static synchronized WritableRaster makeRaster(int width, int height, int imageType) {
        return makeRasterAndColorModel(width, height, imageType).raster;
    }

    // the returned value is passed on as isRasterPremultiplied
    private static boolean checkType(int t) {
        // Any type other than TYPE_INT_RGB or TYPE_INT_ARGB is rejected.
        if (t != BufferedImage.TYPE_INT_RGB && t != BufferedImage.TYPE_INT_ARGB) {
            throw new IllegalArgumentException("Image Type");
        }
        return false;
    }

    private static String getStackTrace() {
        return "";
    }
    private String stackTrace;
    private boolean flushed;
    private String flushStackTrace;
    private boolean usesNonStandardRaster;
    /**
     * Set only for the duration of the static write.
     */
    private boolean lockFlush;

    /**
     * Reports use after flush on System.err but lets the call proceed.
     */
    private void checkValid() {
        if (flushed) {
            System.err.println("Already flushed here:");
            System.err.println(flushStackTrace);
            System.err.println(getStackTrace());
        }
    }

    /**
     * For the two int types, the colour model's alpha must match: ARGB needs alpha, RGB must not
     * have it.
     */
    private void init() {
        ColorModel m = getColorModel();
        if (m.hasAlpha() && getType() == BufferedImage.TYPE_INT_RGB
                || !m.hasAlpha() && getType() == BufferedImage.TYPE_INT_ARGB) {
            throw new IllegalStateException("Bad color model");
        }
    }

    /**
     * Only lockFlush gates this block, so a second flush still enters: getRaster, checkValid and
     * getWidth then log, and flushStackTrace is overwritten unless deallocating, but the raster is
     * not pushed again.
     */
    private synchronized void doFlush(boolean deallocating) {
        super.flush();
        if (!lockFlush) {
            // Takes the class monitor, the one the static synchronized pool methods use for an
            // instance of this exact class.
            synchronized (getClass()) {
                if (!usesNonStandardRaster) {
                    RasterAndColorModel racm = new RasterAndColorModel(getColorModel(), getRaster());
                    checkValid();
                    List<RasterAndColorModel> racmList = makeRasterAndColorModelList(getWidth(), getHeight(), getType());
                    // Without this check a second flush would put the same raster in the list
                    // twice, and two new images could then share it.
                    if (!flushed) {
                        racmList.add(racm);
                    }
                }
                if (!deallocating) {
                    flushStackTrace = getStackTrace();
                }
                flushed = true;
            }
        }
    }
}
