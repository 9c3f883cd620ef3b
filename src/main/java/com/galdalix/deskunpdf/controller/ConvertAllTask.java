package com.galdalix.deskunpdf.controller;

class ConvertAllTask implements Runnable {
    final Controller controller;

    ConvertAllTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Dialogs are prepared before converting. The output type and page selection are read at
        // run time.
        this.controller.components.getDialogs().prepareConversion();
        this.controller.convert(this.controller.getOutputType(), null, null, false, this.controller.getConversionPanel().getPageSelection());
    }
}
