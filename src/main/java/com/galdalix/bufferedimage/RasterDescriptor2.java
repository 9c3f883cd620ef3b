/*
 * Immutable triple of width, height and image type that serves as a map key for pooled
 * colour-model/raster pairs.
 */
package com.galdalix.bufferedimage;

public class RasterDescriptor2 {

    public RasterDescriptor2(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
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
        if (!(obj instanceof RasterDescriptor2)) {
            return false;
        }
        final RasterDescriptor2 r = (RasterDescriptor2) obj;
        return width == r.width && height == r.height && type == r.type;
    }

    @Override
    public final int hashCode() {
        // Example: 800x600 with type 2 gives 80,000,000 + 6,000 + 2 = 80,006,002. Collisions
        // between different triples are settled by equals. Widths from 21475 up overflow int
        // arithmetic.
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
