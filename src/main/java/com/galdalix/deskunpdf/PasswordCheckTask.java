/*
 * Runs the controller's secondary action and reloads the file conversion limits. It then runs the
 * wrapped task unless loading failed with severity 7. Finally it closes the window when the close
 * mode is 5, whether or not the task ran.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.exception.DDException;
import com.galdalix.deskunpdf.modelfacade.DeskModel;

final class PasswordCheckTask implements Runnable {
    final Runnable next;
    final int closeMode;

    PasswordCheckTask(Runnable next, int closeMode) {
        this.next = next;
        this.closeMode = closeMode;
    }

    @Override
    public final void run() {
        BatchConverter.controller.runSecondaryAction();
        boolean proceed = true;

        try {
            DeskModel.loadFileConversionLimits();
        } catch (DDException e) {
            // Any other severity is swallowed, and the task still runs.
            if (e.getSeverity() == 7) {
                proceed = false;
            }
        }

        if (proceed) {
            this.next.run();
        }

        if (this.closeMode == 5) {
            BatchConverter.applicationWindow.close();
        }

    }
}
