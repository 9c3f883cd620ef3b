/*
 * Holds a width and height in points with no setters, and compares by value, so
 * Document2.setPageSize can skip an unchanged size.
 */
package com.galdalix.scan2pdfimpl.document;

/**
 * A page size, in points.
 */
public class PageSize
{
    public final int getWidth()    {
        return width;  }
    public final int getHeight ()     {        return height;     }
    private int width, height;
    // Constructors
    // /////////////////////////////////////
    public PageSize (final int width, final int height)
    {
        this.width = width;
        this.height = height;
    }
    // Utility functions
    // /////////////////////////////////////
    @Override
    public final String toString()   {
        return "[PageSize width:" + width + ", height:" + height + "]";  }
    @Override
    public final boolean equals (final Object obj)   {
        // Returns false for null or any other type; otherwise both width and height must match.
        return obj instanceof PageSize &&
                width == ((PageSize) obj).width &&
                height == ((PageSize) obj).height;
    }
}
