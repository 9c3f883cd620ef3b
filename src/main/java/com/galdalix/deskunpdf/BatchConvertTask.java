package com.galdalix.deskunpdf;

final class BatchConvertTask implements Runnable {
    final String[] args;

    BatchConvertTask(String[] args) {
        this.args = args;
    }

    /**
     * Runs the batch converter's main entry with the arguments array given at construction.
     */
    @Override
    public final void run() {
        BatchConverter.main(args);
    }
}
