/*
 * Immutable key describing a raster by the classes of its colour model, sample model and raster,
 * plus its width and height. It is meant for hash-based maps, and no pixel data is kept.
 */
package com.galdalix.bufferedimage;

import java.awt.image.ColorModel;
import java.awt.image.Raster;

public class NonStandardRasterDescriptor {

    /**
     * A null colour model or raster throws NullPointerException from the getClass and getWidth
     * calls.
     */
    public NonStandardRasterDescriptor(ColorModel cm, Raster r) {
        colorModelClass = cm.getClass();
        width = r.getWidth();
        height = r.getHeight();
        sampleModelClass = r.getSampleModel().getClass();
        rasterClass = r.getClass();
    }

    public Class getColorModelClass() {
        return colorModelClass;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public Class getSampleModelClass() {
        return sampleModelClass;
    }

    public Class getRasterClass() {
        return rasterClass;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof NonStandardRasterDescriptor)) {
            return false;
        }
        NonStandardRasterDescriptor v = (NonStandardRasterDescriptor) obj;
        // Classes are compared by identity. Within one class loader each class has a single Class
        // object, so this matches comparing names.
        return colorModelClass == v.colorModelClass
                && width == v.width
                && height == v.height
                && sampleModelClass == v.sampleModelClass
                && rasterClass == v.rasterClass;
    }

    @Override
    public final int hashCode() {
        // Hashes a colon-joined string such as "A:640:480:B:C" built from the class names and
        // sizes. Equal descriptors give equal strings, which keeps hashCode consistent with
        // equals. A new string is formatted on each call.
        final String desc = String.format("%s:%d:%d:%s:%s", colorModelClass.getName(), width, height, sampleModelClass.getName(), rasterClass.getName());
        return desc.hashCode();
    }

    @Override
    public final String toString() {
        return String.format("(%s,%d,%d,%s,%s)", colorModelClass, width, height, sampleModelClass, rasterClass);
    }

    private Class colorModelClass;
    private int width;
    private int height;
    private Class sampleModelClass;
    private Class rasterClass;
}
