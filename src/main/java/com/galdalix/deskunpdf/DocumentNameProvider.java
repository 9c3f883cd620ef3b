/*
 * Labels list items with their renderer's name; each item passed to format must be a RenderJob, or
 * the cast throws ClassCastException.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.swingapp.widget.LabelProvider;

final class DocumentNameProvider implements LabelProvider
{
    @Override
    public String format( Credentials2 doc )
    {
        //  Label the item with its renderer's name.
        RenderJob job = (RenderJob)doc;
        return job.getRenderer().getName();
    }
}
