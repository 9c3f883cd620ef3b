package com.galdalix.deskunpdf.controller;

import com.galdalix.stingray.options.GlobalOptions;

class SetCentimetersTask implements Runnable {
    final Controller controller;

    SetCentimetersTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Deferred switch of the page display unit to centimetres.
     */
    @Override
    public final void run() {
        this.controller.setPageDisplayUnit(GlobalOptions.CENTIMETERS);
    }
}
