/*
 * Takes the document's pages as LabeledRunnable subtasks and runs each in turn on the calling
 * thread, passing its label to the monitor. The document's state becomes 1 at the start and ends
 * at 5, 6 or 7. The finally block calls the monitor's done on every path, including the early
 * returns.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.progress.ConvertibleDocument;
import com.galdalix.progress.LabeledRunnable;

import java.util.Iterator;

/**
 * Runs a document's subtasks one after another for a ProgressMonitorDialog, with the same state
 * codes a WorkQueue sets: 1 running, 5 stopped (on cancel), 6 done, 7 failed.
 */
class TaskBatchOperation implements Operation {
    final ConvertibleDocument target;
    /**
     * How often, in percent of the subtasks, cancel is checked and progress reported.
     */
    final int percent;

    TaskBatchOperation(ConvertibleDocument target, int percent) {
        this.target = target;
        this.percent = percent;
    }

    @Override
    public void execute(ProgressMonitor monitor) {
        try {
            Iterator it;
            // If getting the iterator or setting the running state throws, the document is marked
            // failed and the method returns before beginTask.
            try {
                it = target.pages();
                target.setState(1, null);
            }
            catch (RuntimeException e) {
                target.setState(7, null);
                target.setError(null, e);
                return;
            }
            int last = target.getPageCount();
            monitor.beginTask(target.getDisplayName(),
                    (target.getProgressMode() == 0) ? last : -1);
            // With 200 pages and percent 5, towork is 10, so every tenth subtask checks for
            // cancel; 10 pages at 5 percent give 0, which is raised to 1.
            int towork = (int) (last * percent / 100.0f);
            if (towork <= 0)
                towork = 1;
            else if (towork > last)
                towork = last;
            // Both reported and the loop start at 1, so the first report at i = towork sends
            // worked(towork - 1); when towork is 1, the i > reported test skips i = 1.
            int reported = 1;
            for (int i = 1; it.hasNext(); i++) {
                if (i % towork == 0) {
                    if (i > reported) {
                        monitor.worked(i - reported);
                        reported = i;
                    }
                    if (monitor.isCanceled()) {
                        target.setState(5, null);
                        return;
                    }
                }
                LabeledRunnable subtask = (LabeledRunnable) it.next();
                monitor.subTask(subtask.getLabel());
                try {
                    subtask.run();
                }
                catch (Throwable t) {
                    target.setState(7, null);
                    target.setError(null, t);
                    return;
                }
            }
            target.setState(6, null);
        }
        finally {
            monitor.done();
        }
    }
}
