/*
 * Contract for running a document task modally, given a button pattern, a label and an
 * interruptive flag.
 */
package com.galdalix.progress;

public abstract interface ModalRunner
{

    public abstract void runWorkModal(
            ConvertibleDocument task,
            int buttonPattern, String taskLabel,
            boolean interruptive);
}
