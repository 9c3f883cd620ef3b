/*
 * Declares a renderer that exposes a Graphics2D, renders ConversionParams to an OutputSink, takes
 * creator info, and finishes with a possible IOException.
 */
package com.galdalix.stingray.docrender;

import java.awt.Graphics2D;
import java.io.IOException;

public interface DocumentRenderer
{
    Graphics2D getGraphics();

    void renderTo(OutputSink o, ConversionParams p);

    void finish() throws IOException;

    void setCreatorInfo(CreatorInfo ci);
}
