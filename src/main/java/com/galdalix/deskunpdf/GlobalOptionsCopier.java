/*
 * Options modifier that alters nothing: it returns a new GlobalOptions built by passing the given
 * instance to its constructor.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.GlobalOptionsModifier;
import com.galdalix.stingray.options.GlobalOptions;

final class GlobalOptionsCopier implements GlobalOptionsModifier {
    @Override
    public final GlobalOptions apply(GlobalOptions options) {
        return new GlobalOptions(options);
    }
}
