package com.galdalix.deskunpdf;

final class RefreshTask implements Runnable {
    final boolean flag;

    RefreshTask(boolean flag) {
        this.flag = flag;
    }

    /**
     * Queued after the window is shown: applies the hidden state again (minimal and activate
     * modes), since showing the window undoes it. The flag is fixed at construction.
     */
    @Override
    public final void run() {
        BatchConverter.minimizeWindow(this.flag);
    }
}
