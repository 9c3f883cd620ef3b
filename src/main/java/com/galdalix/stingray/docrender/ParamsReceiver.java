/*
 * Declares a callback that takes a ConversionParams object.
 */
package com.galdalix.stingray.docrender;

public interface ParamsReceiver
{
    void accept(ConversionParams params);
}
