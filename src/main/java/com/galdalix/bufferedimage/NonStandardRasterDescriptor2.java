/*
 * Value key for a raster made of the colour model class, the sample model class, the raster class,
 * the width and the height. All fields are set once in the constructor and never changed
 * afterwards.
 */
package com.galdalix.bufferedimage;

import java.awt.image.ColorModel;
import java.awt.image.Raster;

public class NonStandardRasterDescriptor2 {

    /**
     * Passing null for either argument fails with NullPointerException on the first dereference.
     */
    public NonStandardRasterDescriptor2(ColorModel colorModel, Raster raster) {
        colorModelClass = colorModel.getClass();
        width = raster.getWidth();
        height = raster.getHeight();
        sampleModelClass = raster.getSampleModel().getClass();
        rasterClass = raster.getClass();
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
        if (!(obj instanceof NonStandardRasterDescriptor2)) {
            return false;
        }
        final NonStandardRasterDescriptor2 r = (NonStandardRasterDescriptor2) obj;
        // Uses == on Class objects, so two descriptors match only when the same loaded classes and
        // the same dimensions are recorded.
        return colorModelClass == r.colorModelClass && width == r.width && height == r.height
                && sampleModelClass == r.sampleModelClass && rasterClass == r.rasterClass;
    }

    @Override
    public final int hashCode() {
        // The hash comes from the formatted text of the class names and sizes. Descriptors that
        // are equal build identical text and therefore equal hashes. The string is rebuilt each
        // time it is called.
        return String.format("%s:%d:%d:%s:%s", colorModelClass.getName(), width, height, sampleModelClass.getName(),
                rasterClass.getName()).hashCode();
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
