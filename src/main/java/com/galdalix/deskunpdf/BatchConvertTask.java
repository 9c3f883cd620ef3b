package com.galdalix.deskunpdf;

final class BatchConvertTask implements Runnable {
    final String[] args;

    BatchConvertTask(String[] args) {
        this.args = args;
    }

    /**
     * Parses the arguments array given at construction and starts the batch conversion they ask for.
     */
    @Override
    public final void run() {
        BatchConverter.parseCommandLine(args);
    }
}
