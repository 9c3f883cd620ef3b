/*
 * Runnable that gives the pool's background thread to WorkPool.runLoop, which runs until the pool
 * stops.
 */
package com.galdalix.progress;

class WorkerLoop implements Runnable {

    WorkerLoop(WorkPool pool) {
        this.pool = pool;
    }

    @Override
    public final void run() {
        pool.runLoop();
    }

    final WorkPool pool;

}
