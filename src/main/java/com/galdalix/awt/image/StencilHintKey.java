package com.galdalix.awt.image;

import java.awt.RenderingHints;

/**
 * Hint values match by reference, not equals. normalValueAlt lets a second object also count as
 * the normal value.
 */
final class StencilHintKey extends RenderingHints.Key {
    final String description;
    final Object normalValue;
    final Object normalValueAlt;
    final Object stencilValue;

    /**
     * Constructs a {@code StencilHintKey} with the specified
     * {@code privateKey}.
     *
     * @param privateKey an {@code int} that identifies the key
     * @throws IllegalArgumentException if a key of this class
     * with the specified {@code privateKey} already exists
     */
    StencilHintKey(final int privateKey, final String description,
                   final Object normalValue, final Object normalValueAlt,
                   final Object stencilValue) {
        super(privateKey);
        this.description = description;
        this.normalValue = normalValue;
        this.normalValueAlt = normalValueAlt;
        this.stencilValue = stencilValue;
    }

    /**
     * Returns {@code true} if {@code val} is a valid value for this
     * key; otherwise, returns {@code false}.
     *
     * @param val the value to test for compatibility with this key
     * @return {@code true} if {@code val} is valid for this
     * key; {@code false} otherwise.
     */
    @Override
    public boolean isCompatibleValue(final Object val) {
        // Comparison is by identity, so null is compatible only when one of the stored values is
        // null.
        return (val == normalValue || val == normalValueAlt
                || val == stencilValue);
    }

    /**
     * Returns a {@code String} that identifies this object.
     *
     * @return a {@code String} that identifies this object.
     */
    @Override
    public String toString() {
        // The description doubles as the key's printed name.
        return description;
    }
}
