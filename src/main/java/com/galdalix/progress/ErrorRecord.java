package com.galdalix.progress;

import com.galdalix.common.app.ProductInfo;

/**
 * Helper class, simple declaration of error details.
 *
 * @see ProductInfo
 */
public class ErrorRecord implements ProductInfo
{

    /**
     * Construct and fill-in parts of the error record.
     *
     * @param code    the error code
     * @param label   short label
     * @param title   the title
     * @param tooltip the tooltip text, also used by toString()
     * @param payload any additional data
     */
    public ErrorRecord( int code, String label, String title, String tooltip, Object payload )
    {
        this.code = code;
        // Fields are named differently from the parameters: label goes to title, title to message,
        // tooltip to details. Each getter returns its own parameter.
        this.title = label;
        this.message = title;
        this.details = tooltip;
        this.source = payload;
    }


    @Override
    public final int getCode()
    {
        return this.code;
    }


    @Override
    public final String getLabel()
    {
        return this.title;
    }


    @Override
    public final String getTitle()
    {
        return this.message;
    }


    @Override
    public final String getTooltip()
    {
        return this.details;
    }


    @Override
    public final Object getPayload()
    {
        return this.source;
    }


    /**
     * String conversion.  Currently delegated to {@link #getTooltip()
     * getTooltip()} method.
     */
    @Override
    public final String toString()
    {
        // Returns null when the record was built without a tooltip.
        return getTooltip();
    }


    private int      code;
    private String  title;
    private String  message;
    private String  details;
    private Object  source;
}
