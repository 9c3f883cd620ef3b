/*
 * Single-method hook that takes a GlobalOptions and returns the GlobalOptions to use.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.stingray.options.GlobalOptions;

public interface GlobalOptionsModifier {

    public GlobalOptions apply(GlobalOptions options);
}
