package com.galdalix.deskunpdf.controller;

class ToggleStateTask implements Runnable {
    final Controller controller;

    ToggleStateTask(Controller controller) {
        this.controller = controller;
    }

    /**
     * Shows or hides the detail pane as its action is checked, refreshing the actions.
     */
    @Override
    public final void run() {
        this.controller.refreshView(true);
    }
}
