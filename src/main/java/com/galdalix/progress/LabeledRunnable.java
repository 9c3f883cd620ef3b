/*
 * A Runnable that also supplies a text label for the step it runs.
 */
package com.galdalix.progress;

public abstract interface LabeledRunnable extends Runnable
{

    public abstract String getLabel();
}
