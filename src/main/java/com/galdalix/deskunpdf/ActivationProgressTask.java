/*
 * Runs the activation check under a progress monitor. It starts the dialog's activation thread,
 * then reads the shared actMsg field after each 500 ms sleep, for at most 20 polls (10000 ms). A
 * non-empty message without "success" marks the dialog unsuccessful and queues an error popup on
 * the event thread.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.util.Utils;
import com.galdalix.swingapp.widget.Operation;
import com.galdalix.swingapp.widget.ProgressMonitor;

import javax.swing.SwingUtilities;

class ActivationProgressTask implements Operation {
    private static final int TIMEOUT_MS = 10000;
    private static final int POLL_INTERVAL_MS = 500;
    private boolean indeterminate;
    final ActivationDialog dialog;

    public ActivationProgressTask(ActivationDialog dialog, boolean indeterminate) {
        this.dialog = dialog;
        this.indeterminate = indeterminate;
    }

    @Override
    public void execute(ProgressMonitor monitor) throws InterruptedException {
        // A total of -1 asks for an indeterminate bar; otherwise each poll adds 500 of the 10000
        // units.
        monitor.beginTask("Connecting to the Examplesoft Activations Server...", this.indeterminate ? -1 : TIMEOUT_MS);
        dialog.runActivationThread();
        int elapsed = 0;

        // Poll until the activation thread posts a message, the timeout passes or the user cancels.
        while(elapsed < TIMEOUT_MS && !monitor.isCanceled()) {
            Utils.sleep(POLL_INTERVAL_MS);
            monitor.worked(POLL_INTERVAL_MS);
            elapsed += POLL_INTERVAL_MS;
            // A cancel seen after a sleep throws, so done() is skipped; a cancel seen only by the
            // loop condition ends normally.
            if (monitor.isCanceled()) {
                throw new InterruptedException("Activation Canceled.");
            }

            // actMsg must not be null here; an empty string means no answer yet.
            if (dialog.actMsg.length() > 0) {
                if (dialog.actMsg.indexOf("success") == -1) {
                    dialog.actSuccess = false;
                    SwingUtilities.invokeLater(new ActivationErrorTask(this));
                }

                // Setting elapsed to the limit ends the loop after the first message, successful
                // or not.
                elapsed = TIMEOUT_MS;
            }
        }

        monitor.done();
    }
}
