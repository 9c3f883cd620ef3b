/*
 * Adds no behaviour to StyledColumn; the constructor passes the parent table, offset and length
 * straight through.
 */
package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.StyledColumn;
import com.galdalix.stingray.styledtext.StyledTable;

public class TextRunImpl extends StyledColumn {
    public TextRunImpl(StyledTable parent, int offset, int length) {
        super(parent, offset, length);
    }
}
