/*
 * Each run asks the controller to toggle DocumentToolbar.TOOL_PAGE; the controller keeps the
 * tool's state.
 */
package com.galdalix.deskunpdf.controller;

class SetViewModeOneTask implements Runnable {
    final Controller controller;

    SetViewModeOneTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Toggles document tool 1, the margin tool.
     */
    @Override
    public final void run() {
        this.controller.toggleTool(DocumentToolbar.TOOL_PAGE);
    }
}
