/*
 * Exposes a DocumentRenderer and a ConversionStep together.
 */
package com.galdalix.stingray.docrender;

public interface RenderSession
{
    DocumentRenderer getRenderer();

    ConversionStep getConversion();
}
