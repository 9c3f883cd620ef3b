/*
 * Selects one document in the shared controller and starts its conversion with null output
 * directory and file name. The returned result is stored in the owning loop's
 * converter.conversionResult.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

class FileReloadTask implements Runnable
{
  final PdfDocumentModel document;
  final ConversionLoop owner;

  FileReloadTask(ConversionLoop owner, PdfDocumentModel document)
  {
    this.owner = owner;
    this.document = document;
  }

  @Override
  public void run()
  {
    BatchConverter.controller.selectDocuments(new PdfDocumentModel[]{document});

    owner.converter.conversionResult =
      BatchConverter.controller.startConversion
      (new PdfDocumentModel[]{document}, null, null, false, null);
  }
}
