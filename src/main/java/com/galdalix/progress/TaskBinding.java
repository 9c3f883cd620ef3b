/*
 * Pairs a document task with the progress indicator that displays it, both set once in the
 * constructor.
 */
package com.galdalix.progress;

public class TaskBinding {

    public TaskBinding(ConvertibleDocument task, ProgressIndicator indicator) {
        this.task = task;
        this.indicator = indicator;
    }

    public final ConvertibleDocument getTask() {
        return task;
    }

    public final ProgressIndicator getIndicator() {
        return indicator;
    }

    private ConvertibleDocument task;
    private ProgressIndicator indicator;
}
