package com.galdalix.deskunpdf.modelfacade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdalix.common.io.ReadOnlyFile;
import com.galdalix.common.util.ThreadLists;
import com.galdalix.progress.WorkPool;
import com.galdalix.stingray.ddpdf.TestPdf;
import com.galdalix.stingray.options.PageSelection;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The preview's page image cache, built as the thumbnails view builds it. */
public class PageImageCacheTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void settings() throws Exception {
    ConversionPathTest.settings();
  }

  private PageImageCache cache(WorkPool pool) throws Exception {
    PdfDocumentModel dm = new PdfDocumentModel(new ReadOnlyFile(TestPdf.build(new File(tmp.newFolder(), "p.pdf"), 1)));
    dm.open(null);
    return new PageImageCache(new RenderJob(dm, null, null, "png", DeskModel.getProfileParamsCopy("Plain Text"),
        new PageSelection()), pool);
  }

  @Test
  public void loadingTheProfileAgainStillFinishesOnceEveryPageIsWritten() throws Exception {
    WorkPool pool = new WorkPool(null);
    try {
      PageImageCache cache = cache(pool);
      cache.loadProfile("Plain Text", true, true);
      cache.loadProfile("Plain Text", true, true);
      cache.convertPage(0);
      for (int i = 0; i < 200 && !cache.isFinished(); i++) Thread.sleep(50);
      assertTrue(cache.isFinished());
    } finally {
      pool.shutdown();
    }
  }

  @Test
  public void aPageWhoseRenderLeftRecordsIsNotLeftPending() throws Exception {
    WorkPool pool = new WorkPool(null);
    try {
      PageImageCache cache = cache(pool);
      cache.loadProfile("Plain Text", true, true);
      ThreadLists.add("left by an earlier task");
      cache.convertPage(0);
      assertEquals(PageImageCache.STATE_NONE, cache.getPageState(0));
      ThreadLists.clear();
      cache.convertPage(0);
      assertEquals(PageImageCache.STATE_PENDING, cache.getPageState(0)); // the image can be had now
    } finally {
      ThreadLists.clear();
      pool.shutdown();
    }
  }
}
