package com.galdalix.deskunpdf.controller;

class SetViewModeTwoTask implements Runnable {
    final Controller controller;

    SetViewModeTwoTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Same as SetViewModeOneTask, but toggles tool 2, the table tool.
     */
    @Override
    public final void run() {
        this.controller.toggleTool(DocumentToolbar.TOOL_TABLE);
    }
}
