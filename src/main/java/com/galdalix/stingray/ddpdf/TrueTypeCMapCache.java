/*
 * Caches TrueType cmap tables per PDF font in one static map shared by all callers, loading the
 * platform 1, encoding 0 table set on the first request for each font.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.common.exception.DDException;

import de.intarsys.cwt.font.truetype.TrueTypeException;
import de.intarsys.pdf.font.PDFont;
import de.intarsys.pdf.font.PDFontTrueType;
import de.intarsys.pdf.platform.cwt.font.PDFontTrueTypeTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 按字体缓存 TrueType 字体的 cmap 表。
 */
class TrueTypeCMapCache
{
    /**
     * Keyed by font object; only getCMaps reads or writes it, under the class lock, and no entry
     * is ever removed.
     */
    private static Map cmapCache = new HashMap();

    /**
     * 返回字体的 cmap 表（先查缓存，未命中时加载并缓存）；出现运行时异常时返回 null。
     */
    public static synchronized Map getCMaps(PDFontTrueType font)
    {
        try
        {
            // A stored null counts as a miss, so a font whose load returned null is loaded again
            // on each call.
            Map cached = (Map)cmapCache.get(font);
            if(cached != null)
                return cached;
            Map cmaps = loadCMaps(font);
            cmapCache.put(font, cmaps);
            return cmaps;
        }
        catch(RuntimeException ex)
        {
            // Runtime failures come back as null and are not cached.
            return null;
        }
    }

    /**
     * 加载平台 1、编码 0 的 cmap；{@link TrueTypeException} 包装为 DDException。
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
