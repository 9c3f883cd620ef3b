/*
 * Declares a named output with a mode, open and closed states, streams opened and closed by strip
 * number, and a compression switch.
 */
package com.galdalix.stingray.docrender;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputSink
{
    String getName();

    int getMode();

    boolean isOpen();

    boolean isClosed();

    OutputStream openStream(int stripno);

    void closeStream(int stripno) throws IOException;

    void setCompressed(boolean compressed);
}
