package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.BlockLayouter;

/**
 * Utility class to create instances of <code>BlockLayouter</code>.
 */
public class LayoutFactory {

    /**
     * Creates an instance of <code>BlockLayouter</code>.
     *
     * @return a ready-to-use instance.
     */
    public static BlockLayouter create() {
        // Each call builds a new LayoutDriver; nothing is cached or shared between callers.
        return new LayoutDriver();
    }

    /** Do not instantiate this class. */
    private LayoutFactory() {}
}
