/*
 * Queued on the event thread by ConvertListener for each status change. It first removes the job's
 * document from the file view's converting list, then closes that document through the controller.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.deskunpdf.modelfacade.RenderJob;

class RemoveConvertingFileTask implements Runnable {
    final RenderJob file;
    final ConvertListener listener;

    RemoveConvertingFileTask(ConvertListener listener, RenderJob file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void run() {
        BatchConverter.fileView.getConvertingFiles().remove(new Credentials2[]{file.getDocument()});
        BatchConverter.controller.closeDocument(file.getDocument());
    }
}
