/*
 * Pairs a colour model with its writable raster as one pool entry; both fields are package-visible
 * and mutable.
 */
package com.galdalix.bufferedimage;

import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

class RasterColorModelPair {
    ColorModel colorModel;
    WritableRaster raster;

    RasterColorModelPair(ColorModel colorModel, WritableRaster raster) {
        this.colorModel = colorModel;
        this.raster = raster;
    }
}
