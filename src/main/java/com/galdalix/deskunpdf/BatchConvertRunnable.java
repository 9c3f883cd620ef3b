/*
 * Holds the arguments of one batch conversion call so it can run later as a Runnable. When run, it
 * passes the same values to BatchConverter.processInputs, unchanged and in the same order.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.util.ArgumentList;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.swingapp.app.SwingAppController;

final class BatchConvertRunnable implements Runnable {
    final boolean convertEnabled;
    final ArgumentList outputDir;
    final int startPage;
    final String inputName;
    final String outputName;
    final String password;
    final ConversionParams.OutputType outputType;
    final String option1;
    final String option2;
    final boolean flag1;
    final boolean flag2;

    /**
     * Stores each argument as given; nothing is checked or copied here.
     */
    BatchConvertRunnable(boolean convertEnabled, ArgumentList outputDir, int startPage, String inputName, String outputName, String password, ConversionParams.OutputType outputType, String option1, String option2, boolean flag1, boolean flag2) {
        this.convertEnabled = convertEnabled;
        this.outputDir = outputDir;
        this.startPage = startPage;
        this.inputName = inputName;
        this.outputName = outputName;
        this.password = password;
        this.outputType = outputType;
        this.option1 = option1;
        this.option2 = option2;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    @Override
    public final void run() {
        // The shutdown flag is read when run executes, not at construction, so a shutdown
        // requested in between skips the conversion. A false convertEnabled makes run do nothing.
        if (this.convertEnabled && !SwingAppController.shutdownPending) {
            BatchConverter.processInputs(this.outputDir, this.startPage, this.inputName, this.outputName, this.password, this.outputType, this.option1, this.option2, this.flag1, this.flag2);
        }

    }
}
