/*
 * Immutable key of width, height and image type, used to look up pooled rasters.
 */
package com.galdalix.bufferedimage;

public class RasterDescriptor {

    public RasterDescriptor(int w, int h, int t) {
        width = w;
        height = h;
        type = t;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getType() {
        return type;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof RasterDescriptor)) {
            return false;
        }
        RasterDescriptor v = (RasterDescriptor) obj;
        return width == v.width && height == v.height && type == v.type;
    }

    @Override
    public final int hashCode() {
        // Example: 640x480 with type 1 gives 64,000,000 + 4,800 + 1 = 64,004,801. Different
        // triples may share a value, which equals resolves. Widths of 21475 or more wrap the int.
        return width * 100000 + height * 10 + type;
    }

    @Override
    public final String toString() {
        return String.format("(%d,%d,%d)", width, height, type);
    }

    private int width;
    private int height;
    private int type;
}
