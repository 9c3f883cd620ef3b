package com.galdalix.awt.image;

import java.awt.RenderingHints;

public class StencilHints {
    /**
     * The {@code RenderingHints} key for stencil rendering.
     * <p>
     * This hint controls whether images should be drawn as stencils
     * with the current color or not.
     *
     * @see StencilHints#stencilDescription
     * @see StencilHints#normalDescription
     */
    public final static RenderingHints.Key stencilHint;

    /**
     * Hint value: draw images as stencils using the current color.
     *
     * @see StencilHints#stencilHint
     * @see StencilHints#normalDescription
     */
    public final static Object stencilDescription =
            "Draw images as stencils using the current color";

    /**
     * Hint value: draw images normally.
     *
     * @see #stencilHint
     * @see StencilHints#stencilDescription
     */
    public final static Object normalDescription = "Draw image normally";

    /**
     * This block must stay below the two value fields: static initializers run in textual order,
     * so above them the key would capture nulls. Id 10 must not be reused for another
     * StencilHintKey.
     */
    static
    {
        stencilHint = new StencilHintKey(10,
                "Draw images as stencils of the current color",
                normalDescription,
                normalDescription,
                stencilDescription);
    }

}
