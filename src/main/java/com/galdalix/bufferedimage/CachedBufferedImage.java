/*
 * Pools the pixel rasters of TYPE_INT_RGB and TYPE_INT_ARGB images so that a new image of the same
 * width, height and type reuses a raster released by an earlier flush instead of allocating a
 * fresh one. The size-and-type constructor draws a colour model and raster pair from a static list
 * for that descriptor, and flush or finalization pushes the pair back onto that list. Every pixel
 * accessor first calls checkValid, which only logs to System.err once the image is flushed. The
 * static write holds the image's monitor and a flag so the raster cannot go back to the pool while
 * ImageIO is writing it.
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

public class CachedBufferedImage extends BufferedImage {

    public CachedBufferedImage(int width, int height, int imageType) {
        // Java evaluates these arguments left to right: makeColorModel takes a pair from the pool
        // and pushes it straight back, so makeRaster, which pops the last entry, picks up that
        // same pair and the colour model matches the raster. checkType runs only after both pool
        // calls.
        super(makeColorModel(width, height, imageType), makeRaster(width, height, imageType), checkType(imageType), null);
        init();
        // Checked only when assertions are enabled.
        assert imageType == getType() && width == getWidth() && height == getHeight() : "Bad image type";
    }

    /**
     * Wraps a caller-supplied raster; usesNonStandardRaster keeps doFlush from ever adding that
     * raster to the pool.
     */
    public CachedBufferedImage(ColorModel cm, WritableRaster raster, boolean isRasterPremultiplied, Hashtable properties) {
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
        // After a flush the returned raster may already belong to another image of the same size
        // and type; checkValid only logs this and the raster is still returned.
        checkValid();
        return super.getRaster();
    }

    @Override
    public Raster getData() {
        checkValid();
        return super.getData();
    }

    @Override
    public Raster getData(Rectangle rectangle) {
        checkValid();
        return super.getData(rectangle);
    }

    @Override
    public WritableRaster copyData(WritableRaster writableRaster) {
        checkValid();
        return super.copyData(writableRaster);
    }

    /**
     * For a CachedBufferedImage the write holds the image's monitor, which doFlush also takes, so
     * a flush from another thread waits until the write has finished.
     */
    public static boolean write(BufferedImage image, String format, File file) throws IOException {
        if (image instanceof CachedBufferedImage) {
            final CachedBufferedImage cachedImage = (CachedBufferedImage) image;
            // the image MUST NOT be flushed while it is being written
            synchronized (cachedImage) {
                try {
                    // The monitor is reentrant, so lockFlush covers a flush reached on this same
                    // thread during the write; such a flush still runs super.flush() but leaves
                    // the raster out of the pool.
                    cachedImage.lockFlush = true;
                    return ImageIO.write(image, format, file);
                } finally {
                    // Reset in finally so that a failing write does not leave the image
                    // permanently unable to return its raster.
                    cachedImage.lockFlush = false;
                }
            }
        } else {
            return ImageIO.write(image, format, file);
        }
    }

    @Override
    public void flush() {
        doFlush(false);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // An image that was already flushed has been through doFlush's pool step once, so it
            // is skipped here.
            if (!flushed) {
                doFlush(true);
            }
        } finally {
            super.finalize();
        }
    }

    private static final WeakHashMap currentImages = new WeakHashMap();
    /**
     * Free pairs for each descriptor of width, height and type; each list is used as a stack, with
     * pops and pushes at its end.
     */
    private static final ReferenceCache cachedRasters = new ReferenceCache();
    /**
     * Counts raster allocations per descriptor. Entries are only ever incremented, so the warning
     * below reflects the total since the class was loaded.
     */
    private static final Map cachedRasterAllocCount = new HashMap();

    /**
     * Returns the live list for the descriptor, creating and registering an empty one on first
     * use, so callers change the pool by editing the returned list.
     */
    private static synchronized List makeRasterAndColorModelList(int width, int height, int imageType) {
        RasterDescriptor2 rasterDescriptor = new RasterDescriptor2(width, height, imageType);
        List racmList = (List) cachedRasters.get(rasterDescriptor);
        if (racmList == null) {
            racmList = new ArrayList();
            cachedRasters.put(rasterDescriptor, racmList);
        }
        return racmList;
    }

    private static synchronized RasterColorModelPair makeRasterAndColorModel(int width, int height, int imageType) {
        List racmList = makeRasterAndColorModelList(width, height, imageType);
        RasterColorModelPair racm = null;
        RasterDescriptor2 rasterDescriptor = new RasterDescriptor2(width, height, imageType);
        // Empty pool: a throwaway BufferedImage supplies a fresh colour model and raster. For
        // example, the first 100x100 TYPE_INT_RGB request allocates and sets the count to 1; after
        // that image is flushed its pair is pushed, and the next 100x100 TYPE_INT_RGB request pops
        // it with no allocation.
        if (racmList.isEmpty()) {
            BufferedImage image = new BufferedImage(width, height, imageType);
            racm = new RasterColorModelPair(image.getColorModel(), image.getRaster());
            Integer allocCount = (Integer) cachedRasterAllocCount.get(rasterDescriptor);
            final Integer newAllocCount;
            if (allocCount == null) {
                newAllocCount = 1;
            } else {
                newAllocCount = allocCount.intValue() + 1;
            }
            cachedRasterAllocCount.put(rasterDescriptor, newAllocCount);
            // Warns on the 71st allocation for one descriptor and on every allocation after that.
            if (newAllocCount.intValue() > 70) {
                System.err.println("[place breakpoint here] ACHTUNG: allocating too many of these instances");
            }
        } else {
            // Pops the most recently returned pair.
            int lastIndex = racmList.size() - 1;
            racm = (RasterColorModelPair) racmList.get(lastIndex);
            racmList.remove(lastIndex);
        }
        return racm;
    }

    private static synchronized ColorModel makeColorModel(int width, int height, int imageType) {
        RasterColorModelPair racm = makeRasterAndColorModel(width, height, imageType);
        List racmList = makeRasterAndColorModelList(width, height, imageType);
        racmList.add(racm);
        return racm.colorModel;
    }

    private static synchronized WritableRaster makeRaster(int width, int height, int imageType) {
        return makeRasterAndColorModel(width, height, imageType).raster;
    }

    // the returned value is passed on as isRasterPremultiplied
    private static boolean checkType(int t) {
        // Only TYPE_INT_RGB and TYPE_INT_ARGB pass.
        if (t != BufferedImage.TYPE_INT_RGB && t != BufferedImage.TYPE_INT_ARGB) {
            throw new IllegalArgumentException("Image Type");
        }
        return false;
    }

    private static String getStackTrace() {
        return "";
    }

    private String stackTrace;
    /**
     * Set once doFlush has run outside a write, and never cleared.
     */
    private boolean flushed;
    private String flushStackTrace;
    private boolean usesNonStandardRaster;
    /**
     * True only while the static write is writing this image.
     */
    private boolean lockFlush;

    /**
     * Logs and returns without throwing, so a flushed image keeps working on a raster that may be
     * shared.
     */
    private void checkValid() {
        if (flushed) {
            System.err.println("Already flushed here:");
            System.err.println(flushStackTrace);
            System.err.println(getStackTrace());
        }
    }

    /**
     * Rejects an alpha mismatch only for the two int types; a caller raster whose type is anything
     * else passes unchecked.
     */
    private void init() {
        ColorModel colorModel = getColorModel();
        if (colorModel.hasAlpha() && getType() == BufferedImage.TYPE_INT_RGB
                || !colorModel.hasAlpha() && getType() == BufferedImage.TYPE_INT_ARGB) {
            throw new IllegalStateException("Bad color model");
        }
    }

    /**
     * super.flush() always runs. The raster goes back to the pool only when no write holds
     * lockFlush, the image is not already flushed and the raster is not caller-supplied. A flush
     * from the finalizer does not touch flushStackTrace.
     */
    private synchronized void doFlush(boolean deallocating) {
        super.flush();
        if (!lockFlush && !flushed) {
            // For an instance of this class itself, getClass() is the monitor that the static
            // synchronized pool methods hold, so this list edit cannot interleave with them.
            synchronized (getClass()) {
                if (!usesNonStandardRaster) {
                    // The colour model and raster are read before flushed is set, so the
                    // checkValid calls inside these accessors do not log.
                    RasterColorModelPair racm = new RasterColorModelPair(getColorModel(), getRaster());
                    checkValid();
                    List racmList = makeRasterAndColorModelList(getWidth(), getHeight(), getType());
                    // From here the raster can be handed to the next image of the same size and
                    // type.
                    racmList.add(racm);
                }
                if (!deallocating) {
                    flushStackTrace = getStackTrace();
                }
                flushed = true;
            }
        }
    }
}
