package com.galdalix.stingray.ddpdf;

import com.galdalix.common.exception.DDException;

import de.intarsys.cwt.font.truetype.TrueTypeException;
import de.intarsys.pdf.font.PDFont;
import de.intarsys.pdf.font.PDFontTrueType;
import de.intarsys.pdf.platform.cwt.font.PDFontTrueTypeTools;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the cmap table of TrueType fonts, per font.
 */
class TrueTypeCMapCache
{
    /**
     * Static and never emptied, so entries last as long as the class. All access goes through the
     * synchronized getCMaps.
     */
    private static Map cmapCache = new HashMap();

    /**
     * Returns the font's cmap table (from the cache, or loaded and cached on a miss); a runtime exception returns null.
     */
    public static synchronized Map getCMaps(PDFontTrueType font)
    {
        try
        {
            Map cached = (Map)cmapCache.get(font);
            if(cached != null)
                return cached;
            Map cmaps = loadCMaps(font);
            // Only completed loads are stored, so after an exception the next call tries again. A
            // null load result reads as a miss and is loaded again on every call.
            cmapCache.put(font, cmaps);
            return cmaps;
        }
        catch(RuntimeException ex)
        {
            return null;
        }
    }

    /**
     * Loads the cmap of platform 1, encoding 0; a {@link TrueTypeException} is wrapped in a DDException.
     */
    private static Map loadCMaps(PDFont font)
    {
        try
        {
            return PDFontTrueTypeTools.getTTFont(font).getCMapsAt(1, 0);
        }
        catch(TrueTypeException ex)
        {
            throw new DDException(4, ex);
        }
    }
}
