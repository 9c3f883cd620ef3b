package com.galdalix.deskunpdf.controller;

class ConvertCurrentTask implements Runnable {
    final Controller controller;

    ConvertCurrentTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Unlike ConvertAllTask, this converts using getCurrentOutputType.
        this.controller.components.getDialogs().prepareConversion();
        this.controller.convert(this.controller.getCurrentOutputType(), null, null, false, this.controller.getConversionPanel().getPageSelection());
    }
}
