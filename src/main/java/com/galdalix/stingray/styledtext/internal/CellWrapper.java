package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.StyledTextBlock;

/**
 * Holds a block while tables are built. Two wrappers of the same block are equal, so a new
 * wrapper can remove the one already listed.
 */
class CellWrapper implements LayoutItemMarker {
    final StyledTextBlock block;

    CellWrapper(StyledTextBlock block) {
        this.block = block;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CellWrapper && ((CellWrapper) obj).block == block;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block);
    }
}
