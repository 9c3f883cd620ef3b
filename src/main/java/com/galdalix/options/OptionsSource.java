/*
 * Supplies an Options instance; LazyOptionsHolder asks it only on first access.
 */
package com.galdalix.options;

public interface OptionsSource {
    public Options getOptions();
}
