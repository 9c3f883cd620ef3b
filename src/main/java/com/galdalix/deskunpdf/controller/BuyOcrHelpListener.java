/*
 * Opens the help.url.buyocr help page when switched on; switching off does nothing.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.Switchable;

class BuyOcrHelpListener implements Switchable {
    final Controller controller;

    BuyOcrHelpListener(Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void setActive(boolean active) {
        if (active) {
            this.controller.openHelpUrl("help.url.buyocr");
        }

    }
}
