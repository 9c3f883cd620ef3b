package com.galdalix.stingray.ddpdf;

import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptRegistry;
import com.galdalix.common.app.TaskScheduler;

import de.intarsys.pdf.pd.PDDocument;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javolution.context.LocalContext;

/**
 * Renders page sequences and runs the per-page preprocessing and OCR steps. The ConversionParams
 * of the current conversion are read from conversionContext; callers set it inside a
 * LocalContext.
 */
public interface PageRenderService {
  LocalContext.Reference conversionContext = new LocalContext.Reference();

  LocalContext.Reference renderContext = new LocalContext.Reference();

  BufferedImage convertToImage(PageSequence page, float scale) throws IOException;

  BufferedImage convertToImage(PageSequence page) throws IOException;

  void renderPage(RenderSurface surface, PageSequence page);

  void preprocess(PDDocument document, PageSequence page, PromptRegistry prompts,
      PromptDisplayer displayer, TaskScheduler conversion, PageDataStore pind);

  void ocr(PDDocument document, int index, PageSequence page, PromptRegistry prompts,
      PromptDisplayer progress, TaskScheduler conversion, PageDataStore pind, String path);

  void postpreprocess(PDDocument document, PageSequence page, boolean lastPage,
      PromptRegistry prompts, TaskScheduler conversion, PageDataStore pind);

  void addThreadError(int id);
}
