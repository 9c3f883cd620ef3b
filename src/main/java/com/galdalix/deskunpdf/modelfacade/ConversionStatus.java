/*
 * A fixed set of item status values, each carrying an alias and a display message through
 * BaseEnum. The constructor is private, so these eleven constants are the only instances, and each
 * one also names its status image through getImageAlias.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.common.util.BaseEnum;
import com.galdalix.items.ItemStatus;

public class ConversionStatus extends BaseEnum implements ItemStatus {
    public static final ConversionStatus PREPROCESSING = new ConversionStatus("preprocessing", "Preprocessing");
    public static final ConversionStatus CONVERSION_NOT_POSSIBLE = new ConversionStatus("conversion_not_possible", "PDF cannot be opened");
    public static final ConversionStatus NEEDS_PASSWORD = new ConversionStatus("needs_password", "Password Required");
    public static final ConversionStatus OPEN = new ConversionStatus("open", "Open");
    public static final ConversionStatus CONVERSION_PENDING = new ConversionStatus("conversion_pending", "Conversion Pending");
    public static final ConversionStatus CONVERTING = new ConversionStatus("converting", "Converting");
    public static final ConversionStatus CONVERTED = new ConversionStatus("converted", "Converted");
    public static final ConversionStatus CONVERTED_WITH_ERRORS = new ConversionStatus("converted_with_errors", "Converted with Errors");
    public static final ConversionStatus CONVERSION_SKIPPED = new ConversionStatus("conversion_skipped", "Conversion Skipped");
    public static final ConversionStatus CONVERSION_FAILED = new ConversionStatus("conversion_failed", "Conversion Failed");
    public static final ConversionStatus OCRING = new ConversionStatus("ocring", "Performing OCR");

    private ConversionStatus(String alias, String message) {
        // Alias and message are passed to BaseEnum unchanged.
        super(alias, message);
    }
    
    @Override
    public final String getImageAlias() {
        // The key is a fixed prefix plus getAlias(); if that returns "converting", the key is
        // "image.conversionstatus.converting".
        return "image.conversionstatus." + getAlias();
    }
    
}
