/*
 * Parameter receiver that writes a fixed top margin, in points, into each ConversionParams passed
 * to accept; the margin is set once at construction.
 */
package com.galdalix.deskunpdf;

import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ParamsReceiver;

class TopMarginConfigurer implements ParamsReceiver
{
    TopMarginConfigurer( PreviewPageImage p, float margin )
    {
        this.image = p;
        this.topMargin = margin;
    }

    @Override
    public void accept( ConversionParams conv )
    { conv.setTopMarginInPoints( this.topMargin ); }

    final float topMargin;
    final PreviewPageImage image;
}
