/*
 * Conversion step that turns off table detection and OCR of subsetted fonts on a copy of the
 * parameters, and accepts all output types except TIFF types other than colour TIFF. It provides
 * no renderer: getRenderer throws UnsupportedOperationException.
 */
package com.galdalix.stingray.docrenderimpl.tableless;

import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ConversionStep;
import com.galdalix.stingray.docrender.DocumentRenderer;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.stingray.docrender.RenderSession;

public class TablelessBase implements RenderSession, ConversionStep {
    private static final RenderOptions options = new RenderOptions(new String[]{
        "ImportPDFMetadata", "TextOptions"
    });

    @Override
    public final DocumentRenderer getRenderer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ConversionStep getConversion() {
        return this;
    }

    @Override
    public final RenderOptions getStepResult() {
        return options;
    }

    @Override
    public ConversionParams convert(ConversionParams params) {
        params = (ConversionParams)params.copy();
        params.setSubsettedFontOCRMode(ConversionParams.DONT_OCR_SUBSETTED_FONTS);
        params.setTableMode(ConversionParams.NO_DETECT_TABLES);
        return params;
    }

    @Override
    public final boolean accepts(ConversionParams params) {
        // An output type whose default extension is "tif" is accepted only if it is oTIF_COLOR;
        // every other extension passes.
        return !params.getOutputType().getDefaultExtension().equals("tif") || params.getOutputType() == ConversionParams.oTIF_COLOR;
    }
}
