/*
 * Runnable that enters a javolution LocalContext, binds the document to the running thread and
 * asks the shared dialogHost for a "PDFPassword" query. The finally block exits the context even
 * when the query throws.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

import javolution.context.LocalContext;

class PasswordPromptTask implements Runnable
{
  final PdfDocumentModel document;

  final ConversionLoop owner;

  PasswordPromptTask(ConversionLoop owner, PdfDocumentModel document)
  {
    this.owner = owner;
    this.document = document;
  }

  @Override
  public final void run()
  {
    LocalContext.enter();

    try
    {
      document.bindToCurrentThread();
      BatchConverter.dialogHost.create("PDFPassword", null).query(true, null);
    }
    finally
    { LocalContext.exit(); }
  }
}
