package com.galdalix.deskunpdf;

/**
 * Posted for each file the batch converter queues and converts, so the progress window shows the
 * changed file list.
 */
final class RepaintTask implements Runnable
{
  final BatchConverter converter;

  RepaintTask(BatchConverter converter)
  {
    this.converter = converter;
  }

  @Override
  public final void run()
  {
    BatchConverter.applicationWindow.repaint();
  }
}
