package com.galdalix.deskunpdf;

import com.galdalix.common.util.Utils;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.progress.Threads;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs on its own thread when the batch converter shows its progress window: converts the queued
 * (pending) documents one after another, each on the event thread, and waits for each conversion
 * to end before the next. A document that needs a password is asked for it and reloaded
 * (PasswordPromptTask, FileReloadTask).
 */
final class ConversionLoop implements Runnable
{
  final BatchConverter converter;

  ConversionLoop(BatchConverter converter)
  {
    this.converter = converter;
  }

  @Override
  public final void run()
  {
    PdfDocumentModel[] documents = BatchConverter.controller.getOpenDocuments();

    for (int i = 0; i < documents.length; i++)
    {
      final PdfDocumentModel document = documents[i];

      converter.currentDocument = document;
      converter.pendingCount = documents.length - i;

      // Documents are read in the background after they are opened.
      while (document.getState() == PdfDocumentModel.STATE_UNINITIALIZED)
        Utils.sleep(100L);

      document.setPending(false);
      converter.conversionResult = null;

      if (document.isPasswordPending())
      {
        onEventThread(new PasswordPromptTask(this, document));
        onEventThread(new FileReloadTask(this, document));
      }
      else
      {
        onEventThread(new Runnable()
          {
            public void run()
            {
              converter.conversionResult = BatchConverter.controller.startConversion
                (new PdfDocumentModel[] { document }, converter.outputDir,
                 converter.outputFileName, false, null);
            }
          });
      }

      // States 5 (stopped), 6 (done) and 7 (failed) end a conversion.
      while ((converter.conversionResult != null) && (converter.conversionResult.getState() < 5))
        Utils.sleep(100L);

      SwingUtilities.invokeLater(new RepaintTask(converter));
    }

    converter.currentDocument = null;
    converter.pendingCount = 0;

    // processInputs hands -closeOnExit to the converter's showWindow field.
    if (converter.showWindow)
      Threads.newThread("Close", new DelayedCloseTask(this)).start();
  }

  private static void onEventThread(Runnable task)
  {
    try
    {
      SwingUtilities.invokeAndWait(task);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    catch (InvocationTargetException e)
    {
      throw new RuntimeException(e.getCause());
    }
  }
}
