/*
 * Reacts to each conversion status change. Jobs with status 0 are added to BatchConverter's
 * convertedOutputs. When a window exists, the job's document is queued for removal from the
 * converting list on the event thread.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.ConversionStatusListener;
import com.galdalix.deskunpdf.modelfacade.RenderJob;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

final class ConvertListener implements ConversionStatusListener {
    @Override
    public final void onStatusChanged(RenderJob job, int status) {
        if (status == 0) {
            BatchConverter.convertedOutputs.add(job);
        }

        if (BatchConverter.applicationWindow != null) {
            SwingUtilities.invokeLater(new RemoveConvertingFileTask(this, job));
            if (BatchConverter.isBusy) {
                new Timer(2000, new CloseTimerListener(this));
            }
        }

    }
}
