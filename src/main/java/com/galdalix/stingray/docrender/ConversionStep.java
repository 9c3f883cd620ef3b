/*
 * Declares a step that tests whether it accepts ConversionParams, converts them, and reports a
 * RenderOptions result.
 */
package com.galdalix.stingray.docrender;

public interface ConversionStep
{
    RenderOptions getStepResult();

    ConversionParams convert(ConversionParams params);

    boolean accepts(ConversionParams params);
}
