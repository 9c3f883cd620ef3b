/*
 * Controller variant that always reports itself headless; the constructor flag goes straight to
 * the base class.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;

final class PermissiveController extends Controller {
    PermissiveController(boolean flag) {
        super(flag);
    }

    @Override
    protected boolean isHeadless() {
        return true;
    }
}
