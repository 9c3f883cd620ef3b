/*
 * ParamsReceiver that sets a resolved OCR mode on params still set to ASK_OCR, and leaves any
 * explicit mode untouched.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ConversionParams.OCRMode;
import com.galdalix.stingray.docrender.ParamsReceiver;

final class OcrModeApplier implements ParamsReceiver
{
  final OCRMode ocrMode;

  OcrModeApplier(OCRMode ocrMode) {
    this.ocrMode = ocrMode;
  }

  @Override
  public final void accept(ConversionParams params) {
    if (params.getOCRMode() == ConversionParams.ASK_OCR) {
      params.setOCRMode(ocrMode);
    }
  }
}
