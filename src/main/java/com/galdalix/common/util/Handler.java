package com.galdalix.common.util;

/** An object handler. */

public interface Handler
{
    /**
     * Receives one value per call. The interface places no restriction on null.
     */
    void handle(Object value);
}
