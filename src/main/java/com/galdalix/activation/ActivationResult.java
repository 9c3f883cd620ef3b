/*
 * Holds two flags and a message. isActivated is true when either flag is set. merge ORs another
 * result's flags into this one in place and returns this, so a call changes its receiver, and
 * chained calls keep adding flags. The no-argument constructor leaves both flags false and the
 * message null.
 */
package com.galdalix.activation;

public class ActivationResult {
    private boolean valid;
    private boolean allowOCR;
    private String message;

    public ActivationResult() {
        super();
    }

    public ActivationResult(boolean valid, boolean allowOCR ) {
        super();
        this.valid = valid;
        this.allowOCR = allowOCR;
    }


    public final boolean isValid() {
        return valid;
    }

    public final boolean isAllowOCR() {
        return allowOCR;
    }

    public final boolean isActivated() {
        return valid || allowOCR;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final ActivationResult merge(ActivationResult another) {
        valid = valid || another.valid;
        allowOCR = allowOCR || another.allowOCR;

        return this;
    }

    @Override
    public final String toString() {
        return "[ActivationResult: valid:" + valid + ", allowOCR:" + allowOCR + "]";
    }
}
