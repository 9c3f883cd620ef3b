package com.galdalix.deskunpdf.controller;

class ConvertAllAltTask implements Runnable {
    final Controller controller;

    ConvertAllAltTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Same steps as ConvertAllTask: prepare the dialogs first, then convert using
        // getOutputType.
        this.controller.components.getDialogs().prepareConversion();
        this.controller.convert(this.controller.getOutputType(), null, null, false, this.controller.getConversionPanel().getPageSelection());
    }
}
