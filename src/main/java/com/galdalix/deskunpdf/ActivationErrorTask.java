/*
 * Shows the dialog's current actMsg in a message titled "Activation Error"; ActivationProgressTask
 * queues it with invokeLater.
 */
package com.galdalix.deskunpdf;

class ActivationErrorTask implements Runnable {
    final ActivationProgressTask progressTask;

    ActivationErrorTask(ActivationProgressTask progressTask) {
        this.progressTask = progressTask;
    }

    @Override
    public final void run() {
        progressTask.dialog.showActivationMessage(2, "Activation Error", progressTask.dialog.actMsg);
    }
}
