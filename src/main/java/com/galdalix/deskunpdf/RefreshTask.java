package com.galdalix.deskunpdf;

final class RefreshTask implements Runnable {
    final boolean flag;

    RefreshTask(boolean flag) {
        this.flag = flag;
    }

    /**
     * Defers convertFiles so it can be queued. The flag is fixed at construction.
     */
    @Override
    public final void run() {
        BatchConverter.convertFiles(this.flag);
    }
}
