package com.galdalix.deskunpdf.controller;

class ConvertSelectedPagesTask implements Runnable {
    final Controller controller;

    ConvertSelectedPagesTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * The page selection is read when the task runs, not when it is created.
     */
    @Override
    public final void run() {
        this.controller.convertPages(this.controller.getConversionPanel().getPageSelection());
    }
}
