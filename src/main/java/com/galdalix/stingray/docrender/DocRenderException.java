/*
 * Unchecked wrapper that carries any throwable through rendering code while still reporting as
 * that throwable.
 */
package com.galdalix.stingray.docrender;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Wraps another throwable and reports its message, string form and stack
 * trace as its own.
 */
public class DocRenderException extends RuntimeException {

    /**
     * Every override reads this field, so a null cause makes getMessage, toString and each
     * printStackTrace throw NullPointerException.
     */
    private Throwable rootCause;

    public DocRenderException(Throwable rootCause) {
        this.rootCause = rootCause;
    }

    @Override
    public String getMessage() {
        return rootCause.getMessage();
    }

    @Override
    public void printStackTrace() {
        rootCause.printStackTrace();
    }

    @Override
    public void printStackTrace(PrintStream stream) {
        rootCause.printStackTrace(stream);
    }

    @Override
    public void printStackTrace(PrintWriter writer) {
        rootCause.printStackTrace(writer);
    }

    @Override
    public String toString() {
        return rootCause.toString();
    }

}
