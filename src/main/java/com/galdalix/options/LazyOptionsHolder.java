/*
 * Caches the Options from a source: the first getOptions call asks the source, and later calls
 * return the cached or explicitly set value.
 */
package com.galdalix.options;

public class LazyOptionsHolder {
    private Options options;
    private OptionsSource optionsSource;

    public LazyOptionsHolder( OptionsSource optionsSource )  {
        this.optionsSource = optionsSource;
    }
    public final Options getOptions() {
       if (options==null) options=optionsSource.getOptions();
       return options;
    }
    public final void setOptions( Options options ) {
        this.options = options;
    }
}
