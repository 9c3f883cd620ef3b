/*
 * Parameter receiver that writes a fixed bottom margin, in points, into each ConversionParams
 * passed to accept.
 */
package com.galdalix.deskunpdf;

import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ParamsReceiver;

class BottomMarginConfigurer implements ParamsReceiver
{
    BottomMarginConfigurer( PreviewPageImage p, float margin )
    {
        this.image = p;
        this.bottomMargin = margin;
    }

    @Override
    public void accept( ConversionParams conv )
    { conv.setBottomMarginInPoints( this.bottomMargin ); }

    /**
     * Margin in points, fixed at construction and applied unchanged on every accept call.
     */
    final float bottomMargin;
    final PreviewPageImage image;
}
