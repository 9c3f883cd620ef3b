/*
 * Central static access point for the desk application's settings, conversion profiles,
 * per-document properties, page conversion steps and disk cleanup. Global options go to
 * settings.xml and profiles go to profiles.xml, both in the application data directory. File
 * conversion limits are stored Triple-DES-encrypted in OS preferences, keyed by the activation
 * serial. Callers share one static saveSuspended flag, which gates both XML writers. Page steps
 * enter a javolution LocalContext and bind the document model to the calling thread before working
 * on a page, and exit the context in a finally block.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.activation.ActivationManager;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptRegistry;
import com.galdalix.common.app.TaskScheduler;
import com.galdalix.common.crypto.TripleDesCipher;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.log.Logger;
import com.galdalix.common.os.OSAppPreferences;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.serial.IProfile;
import com.galdalix.common.serial.XmlSerializer;
import com.galdalix.common.util.AppSettings;
import com.galdalix.common.util.FileUtils;
import com.galdalix.common.util.Utils;
import com.galdalix.ocr.OcrAvailability;
import com.galdalix.ocr.OcrEngine;
import com.galdalix.options.Options;
import com.galdalix.options.Profiles;
import com.galdalix.stingray.ddpdf.GaldalixMethodsHolder;
import com.galdalix.stingray.ddpdf.PageDataStore;
import com.galdalix.stingray.ddpdf.PageRenderService;
import com.galdalix.stingray.ddpdf.PageSequence;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ConversionParams.OCRMode;
import com.galdalix.stingray.docrender.RenderFactory;
import com.galdalix.stingray.docrender.RenderOptions;
import com.galdalix.stingray.options.FileConversionLimits;
import com.galdalix.stingray.options.GlobalOptions;
import com.galdalix.stingray.options.GlobalOptions.PageDisplayUnit;
import com.galdalix.stingray.options.OptionsManager;

import de.intarsys.pdf.pd.PDDocument;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javolution.context.LocalContext;

/**
 * Holds static members only; the private constructor below keeps it from being instantiated.
 */
public class DeskModel
{
  public static boolean debugEnabled = false;

  public static final String[] pdfFileFilters = new String[] { "*.pdf" };

  /**
   * Selects the preprocess branch of runConversionStep; any mode other than this and MODE_OCR
   * falls through without doing anything.
   */
  public static final int MODE_PREPROCESS = 0;

  public static final int MODE_OCR = 1;

  private DeskModel() {
  }

  public static boolean isOcrEnabled() {
    return OcrAvailability.INSTANCE.isReady();
  }

  public static boolean isOcrReady() {
    return OcrAvailability.INSTANCE.loadNativeLibrary();
  }

  public static boolean isOcrActive() {
    return OcrAvailability.INSTANCE.hasTesseract();
  }

  /**
   * True only when the edition check and the Tesseract check both pass.
   */
  public static boolean isOcrUsable() {
    return OcrAvailability.INSTANCE.isFreeEdition()
        && OcrAvailability.INSTANCE.hasTesseract();
  }

  public static boolean isOcrModuleDisabled() {
    return getGlobalOptions().isDisableOCRModuleIfPresent();
  }

  public static Options getOptions() {
    return OptionsManager.getInstance().getOptions();
  }

  /**
   * Both XML paths are fixed once, at class initialization, from the AppSettings data directory,
   * so later changes to that directory are not seen.
   */
  private static final File settingsFile = new File(AppSettings
      .getInstance().getDataDirectory()
      + "/settings.xml");

  private static final File profilesFile = new File(AppSettings
      .getInstance().getDataDirectory()
      + "/profiles.xml");

  /**
   * The legacy directory is resolved once at class load; migrateCacheDirectory and
   * loadGlobalOptions both compare against it.
   */
  private static final File appDataDirectory;
  static {
    appDataDirectory = getLegacyDataDirectory();
  }

  /**
   * Returned as-is for a null profile name and shared by every caller; getProfileParamsCopy copies
   * it before applying overrides.
   */
  private static final ConversionParams defaultConversionParams = new ConversionParams();

  /**
   * Passed unchanged to every XmlSerializer read and write here, so settings, profiles and limits
   * all use the same class list.
   */
  private static final Class[] serializableClasses = {
    Profiles.class, ConversionParams.class, GlobalOptions.class,
      PageDisplayUnit.class, FileConversionLimits.class
  };

  /**
   * While true, saveGlobalOptions and saveProfiles return without writing;
   * saveFileConversionLimits ignores this flag.
   */
  public static void setSaveSuspended(boolean suspended) {
    saveSuspended = suspended;
  }

  /**
   * An empty preference or a failed decryption both yield fresh default limits, which are stored
   * before being returned. Because the key is the activation serial, a value written under another
   * serial fails to decrypt and is replaced by defaults.
   */
  public static FileConversionLimits loadFileConversionLimits() {
    String cryptText = OSAppPreferences.get("fcl");
    String xml = null;
    if (!Utils.isEmpty(cryptText)) {
      TripleDesCipher cipher = new TripleDesCipher(ActivationManager
          .getSerial());
      try {
        xml = cipher.decrypt(cryptText);
      } catch (DDException exc) {
        xml = null;
      }
    }
    if (xml == null) {
      FileConversionLimits limits = new FileConversionLimits();
      saveFileConversionLimits(limits);
      return limits;
    }
    // getBytes and the new String in saveFileConversionLimits both use the platform default
    // charset, so the round trip matches on one machine.
    InputStream in = new ByteArrayInputStream(xml.getBytes());
    return (FileConversionLimits) XmlSerializer.read(in,
        serializableClasses);
  }

  /**
   * Serializes to memory, encrypts the XML text and stores it under the same preference key that
   * loadFileConversionLimits reads; an IOException leaves the old value in place.
   */
  public static void saveFileConversionLimits(
      FileConversionLimits limits) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      XmlSerializer.write(limits, out, serializableClasses);
      out.close();
      String xml = new String(out.toByteArray());
      TripleDesCipher cipher = new TripleDesCipher(ActivationManager
          .getSerial());
      OSAppPreferences.set("fcl", cipher.encrypt(xml));
    } catch (IOException exc) {
    }
  }

  /**
   * After this, the next load finds an empty value and regenerates and saves default limits.
   */
  public static void clearFileConversionLimits() {
    OSAppPreferences.set("fcl", "");
  }

  /**
   * Pairs each profile name with its sort order, sorts the pairs by ProfileSortEntry's natural
   * ordering, and returns the names in that order.
   */
  public static String[] getProfileNames() {
    Map profiles = getProfileMap();
    List<ProfileSortEntry> entries = new ArrayList<ProfileSortEntry>(
        profiles.size());
    for (Iterator<Map.Entry> iter = profiles.entrySet().iterator(); iter
        .hasNext();) {
      Map.Entry entry = iter.next();
      String name = (String) entry.getKey();
      IProfile profile = (IProfile) entry.getValue();
      entries.add(new ProfileSortEntry(name, profile.getSortOrder()));
    }
    Collections.sort(entries);
    // Sized from the map, which equals the number of entries collected above.
    String[] names = new String[profiles.size()];
    for (int i = 0; i < entries.size(); i++) {
      names[i] = entries.get(i).name;
    }
    return names;
  }

  /**
   * Reloads profiles from disk before inserting, so profiles are rebuilt from defaults plus the
   * saved file first. A copy is stored so that later edits to the caller's object do not change
   * the saved profile.
   */
  public static void addProfile(String name,
      IProfile profile) {
    loadProfiles();
    getProfileMap().put(name, profile.copy());
    saveProfiles();
  }

  /**
   * Returns the name under which the profile now lives: the old name when nothing is found
   * (nothing is saved then), otherwise the new one. An existing profile already named newName is
   * overwritten by put.
   */
  public static String renameProfile(String oldName, String newName) {
    Map profiles = getProfileMap();
    Object profile = profiles.get(oldName);
    if (profile == null) {
      return oldName;
    }
    profiles.remove(oldName);
    profiles.put(newName, profile);
    saveProfiles();
    return newName;
  }

  /**
   * Refuses missing and read-only profiles, and writes profiles.xml only after a successful
   * removal.
   */
  public static boolean removeProfile(String name) {
    Map profiles = getProfileMap();
    IProfile profile = (IProfile) profiles.get(name);
    if (profile == null || profile.isReadOnly()) {
      return false;
    }
    profiles.remove(name);
    saveProfiles();
    return true;
  }

  /**
   * Unknown names collapse to the placeholder label, e.g. a deleted profile name yields "<select
   * profile>".
   */
  public static String validateProfileName(String profileName) {
    return getProfileMap().containsKey(profileName) ? profileName
        : "<select profile>";
  }

  /**
   * A null name gives the shared defaults; a name missing from the map gives whatever the map
   * returns for an absent key.
   */
  public static ConversionParams getProfileParams(
      String profileName) {
    return (profileName == null) ? defaultConversionParams
        : (ConversionParams) getProfileMap().get(profileName);
  }

  /**
   * Copies the profile's params, then lets the current document model, if any, apply its own
   * overrides to the copy.
   */
  public static ConversionParams getProfileParamsCopy(
      String profileName) {
    ConversionParams params = (ConversionParams) getProfileParams(
        profileName).copy();
    PdfDocumentModel model = PdfDocumentModel.current();
    if (model != null) {
      model.applyParams(params);
    }
    return params;
  }

  public static GlobalOptions getGlobalOptions() {
    return (GlobalOptions) DeskModel.getOptions()
        .getGlobalOptions();
  }

  public static RenderOptions createConverter(
      ConversionParams params) {
    return RenderFactory.getInfo(params).getStepResult();
  }

  public static Dimension getPageSize(PdfDocumentModel model,
      int pageIndex) {
    PageSequence pc = (PageSequence) model.getPages().get(pageIndex);
    return pc.getCachedSize();
  }

  /**
   * Image-category output gets a converter that is not handed the conversion params; every other
   * category gets a PDF page converter that is.
   */
  public static PageConverter createRenderTask(
      RenderJob renderJob, ConversionParams conversionParams,
      int pageIndex) {
    if (conversionParams.getOutputType().getCategory() ==
        ConversionParams.CATEGORY_IMAGE) {
      return new ImagePageConverter(renderJob, pageIndex);
    } else {
      return new PdfPageConverter(renderJob, conversionParams,
          pageIndex);
    }
  }

  /**
   * Builds a single wildcard filter from the profile's default extension, e.g. extension "abc"
   * gives "*.abc".
   */
  public static String[] getProfileFileFilters(String profile) {
    ConversionParams params = DeskModel.getProfileParams(profile);
    String extension = params.getOutputType().getDefaultExtension();
    return new String[] { "*." + extension };
  }

  /**
   * Returns a two-element array: the text-boundary preview flag, then whether OCR is running; a
   * null model reports false for the second.
   */
  public static Object[] getPreviewSettings(PdfDocumentModel model) {
    return new Object[] {
        getGlobalOptions().isDelimitTextBoundariesInPreview(),
          model == null ? false : model.isOcrRunning()
    };
  }

  public static String getXlsExtension() {
    return "xls"; //$NON-NLS-1$
  }

  /**
   * Replaces the in-memory options and then persists them, unless saving is suspended.
   */
  public static void setGlobalOptions(GlobalOptions options) {
    OptionsManager.getInstance().getOptions().setGlobalOptions(
        options);
    saveGlobalOptions();
  }

  /**
   * LocalContext.exit in finally keeps enter and exit paired even if postprocessing throws.
   */
  public static void postprocessPage(PdfDocumentModel model,
      int pageNo, PromptRegistry promptRegistry, TaskScheduler taskScheduler) {
    LocalContext.enter();
    try {
      model.bindToCurrentThread();
      PageSequence pc = (PageSequence) model.getPages()
          .get(pageNo);
      PDDocument document = model.getDocument();
      // True only for the final index, e.g. with 5 pages only pageNo 4.
      boolean lastPageFlag = pageNo == (model.getPageCount() - 1);
      PageDataStore pageRenderer = model.getPageRenderer();
      GaldalixMethodsHolder
          .getInstance()
          .postpreprocess(document, pc, lastPageFlag,
              promptRegistry, taskScheduler, pageRenderer);
    } finally {
      LocalContext.exit();
    }
  }

  public static String[] getDocumentPropertyNames(
      PdfDocumentModel model) {
    return model.getCache().keys();
  }

  public static Object getDocumentProperty(PdfDocumentModel model,
      String key) {
    return model.getCache().get(key);
  }

  public static void setDocumentProperty(PdfDocumentModel model,
      String key, Object value) {
    model.getCache().put(key, value);
  }

  /**
   * Hands each top-level file of the legacy directory, together with a same-named file in the data
   * folder, to FileUtils.copyFile, then deletes the whole legacy tree. An IOException stops the
   * loop and skips the removal.
   */
  public static void migrateCacheDirectory() {
    try {
      File dataDirectory = Utils.dataFolder(true);
      if (appDataDirectory.exists()) {
        File[] oldFiles = appDataDirectory.listFiles();
        for (int i = 0; i < oldFiles.length; i++) {
          File oldFile = oldFiles[i];
          if (oldFile.isFile()) {
            File newFile = new File(dataDirectory, oldFile
                .getName());
            FileUtils.copyFile(newFile, oldFile);
          }
        }
        removeRecursively(appDataDirectory);
      }
    } catch (IOException exc) {
    }
  }

  /**
   * Deletes matching files directly inside the configured cache directory without recursing; a
   * failed delete is not reported.
   */
  public static void clearImageCache() {
    File imageCacheDirectory = new File(getGlobalOptions()
        .getImageCacheDirectory());
    if (!imageCacheDirectory.exists()) {
      return;
    }
    File[] imageCacheFiles = imageCacheDirectory.listFiles();
    for (int i = 0; i < imageCacheFiles.length; i++) {
      File file = imageCacheFiles[i];
      String filename = file.getName();
      if (filename.startsWith("ddocr") || filename.endsWith(".png") //$NON-NLS-1$ //$NON-NLS-2$
          || filename.endsWith(".tmp") || filename.endsWith(".jpg") //$NON-NLS-1$ //$NON-NLS-2$
          || filename.endsWith(".bmp")) { //$NON-NLS-1$
        file.delete();
      }
    }
  }

  /**
   * Deletes known temporary names from java.io.tmpdir, then ddpdf*.pdf files from a deskUNPDF
   * folder under the user's home. Patterns handled with deleteRecursively may be directories; the
   * others are removed with a single delete.
   */
  public static void cleanTempFiles() {
    File tempDirectory = new File(System
        .getProperty("java.io.tmpdir")); //$NON-NLS-1$
    if (!tempDirectory.exists()) {
      return;
    }
    File[] files = tempDirectory.listFiles();
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      String filename = file.getName();
      if (filename.startsWith("ddpdf") //$NON-NLS-1$ 
          || (filename.startsWith("pdfbox") && filename //$NON-NLS-1$
              .endsWith("tmp")) //$NON-NLS-1$ 
          || filename.startsWith("galdalix_rtf") //$NON-NLS-1$ 
          || filename.startsWith("galdalix_renderer")) { //$NON-NLS-1$
        file.delete();
      } else if (filename.startsWith("install")
          && filename.endsWith("_freetype.zip")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        FileUtils.deleteRecursively(file);
      } else if (filename.startsWith("ddocr")
          && filename.endsWith(".tmp")) { //$NON-NLS-1$ //$NON-NLS-2$
        FileUtils.deleteRecursively(file);
      } else if (filename.endsWith(".pfb")) { //$NON-NLS-1$  
        file.delete();
      } else if (filename.startsWith("~DF")
          && filename.endsWith(".tmp")) { //$NON-NLS-1$  //$NON-NLS-2$
        file.delete();
      } else if (filename.startsWith("jna")
          && filename.endsWith(".tmp")) { //$NON-NLS-1$  //$NON-NLS-2$
        file.delete();
      }
    }
    File pdfDirectory;
    // When getOS returns 1 the base is the USERPROFILE environment variable, otherwise the
    // user.home property; the same choice is made in getLegacyDataDirectory.
    if (OSNative.getOS() == 1) {
      pdfDirectory = new File(
          System.getenv("USERPROFILE"), "deskUNPDF"); //$NON-NLS-1$ //$NON-NLS-2$
    } else {
      pdfDirectory = new File(System.getProperty("user.home"), //$NON-NLS-1$
          "deskUNPDF"); //$NON-NLS-1$
    }
    // A missing folder ends the method here, after the temp-directory pass has already run.
    if (!pdfDirectory.exists()) {
      return;
    }
    files = pdfDirectory.listFiles();
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      String filename = file.getName();
      if (filename.startsWith("ddpdf") && filename.endsWith(".pdf")) { //$NON-NLS-1$ //$NON-NLS-2$
        file.delete();
      }
    }
  }

  public static void resetLogging() {
    Logger.deleteEmptyLogs();
    Logger.deleteOldLogs(10);
  }

  /**
   * Shared by saveGlobalOptions and saveProfiles, and set only through setSaveSuspended.
   */
  private static boolean saveSuspended = false;

  /**
   * Rewrites the whole settings file from the current in-memory options; an IOException is caught
   * and ignored.
   */
  public static void saveGlobalOptions() {
    if (saveSuspended) {
      return;
    }
    try {
      FileOutputStream out = new FileOutputStream(settingsFile);
      XmlSerializer.write(getGlobalOptions(), out,
          serializableClasses);
      out.close();
    } catch (IOException exc) {
    }
  }

  /**
   * With no settings file, the in-memory options are written out instead of being loaded.
   */
  public static void loadGlobalOptions() {
    if (!settingsFile.exists()) {
      saveGlobalOptions();
      return;
    }
    try {
      FileInputStream in = new FileInputStream(settingsFile);
      GlobalOptions globalOptions = (GlobalOptions) XmlSerializer
          .read(in, serializableClasses);
      in.close();
      OptionsManager.getInstance().getOptions().setGlobalOptions(
          globalOptions);
      File currentCacheDir = new File(globalOptions
          .getImageCacheDirectory());
      File expectedCacheDir = new File(appDataDirectory,
          "imageCache");
      // An image cache still pointing at the legacy imageCache, e.g.
      // "<home>/.stingray/imageCache", is moved to "imageCache" under the current data folder and
      // saved at once.
      if (currentCacheDir.getAbsolutePath().equals(
          expectedCacheDir.getAbsolutePath())) {
        File dataDirectory = Utils.dataFolder(true);
        File imageCacheDirectory = new File(dataDirectory,
            "imageCache");
        globalOptions.setImageCacheDirectory(imageCacheDirectory
            .getAbsolutePath());
        saveGlobalOptions();
      }
    } catch (IOException exc) {
    }
  }

  /**
   * Writes the current profiles to profiles.xml; failures are caught and ignored.
   */
  public static void saveProfiles() {
    if (saveSuspended) {
      return;
    }
    try {
      FileOutputStream out = new FileOutputStream(profilesFile);
      XmlSerializer.write(new Profiles(getOptions().getProfiles(),
          true), out, serializableClasses);
      out.close();
    } catch (IOException exc) {
    }
  }

  /**
   * If profiles.xml is missing, the current profiles are written and the bundled defaults are not
   * read. Otherwise the bundled defaults are read from the classpath, the user's profiles are
   * merged into them, and the merged set replaces the options' profiles.
   */
  public static void loadProfiles() {
    if (!profilesFile.exists()) {
      saveProfiles();
      return;
    }
    try {
      FileInputStream in = new FileInputStream(profilesFile);
      Profiles profiles = (Profiles) XmlSerializer.read(in,
          serializableClasses);
      in.close();
      InputStream defaultsIn = DeskModel.class
          .getResourceAsStream("/defaultProfiles.xml");
      Profiles defaultProfiles = (Profiles) XmlSerializer.read(
          defaultsIn,
          serializableClasses);
      if (defaultsIn != null) {
        defaultsIn.close();
      }
      if (profiles != null) {
        defaultProfiles.add(profiles, false);
      }
      getOptions().setProfiles(defaultProfiles);
    } catch (IOException exc) {
    }
  }

  /**
   * Runs one page through preprocess or OCR using a private copy of the profile's params,
   * published through PageRenderService.conversionContext. The OCR language alias is stored in the
   * page data store under "OCRLanguage" before either step runs.
   */
  static void runConversionStep(String profile,
      PdfDocumentModel model, int pageNo,
      PromptRegistry promptRegistry, PromptDisplayer promptDisplayer,
      TaskScheduler taskScheduler, int modeOCR) {
    LocalContext.enter();
    // Fetched before the try so that the catch block can mark this page.
    PageSequence pc = (PageSequence) model.getPages().get(pageNo);
    try {
      model.bindToCurrentThread();
      pc.getFirstPageSize();
      PDDocument document = model.getDocument();
      PageDataStore pageRenderer = model.getPageRenderer();
      ConversionParams params = (ConversionParams) DeskModel
          .getProfileParams(profile).copy();
      pageRenderer.put("OCRLanguage", params
          .getOCRLanguageType().getAlias());

      PageRenderService.conversionContext.set(params);
      switch (modeOCR) {
      case MODE_PREPROCESS:
        GaldalixMethodsHolder.getInstance().preprocess(document,
            pc, promptRegistry, promptDisplayer, taskScheduler,
            pageRenderer);
        break;
      case MODE_OCR:
        // Captured before the OCR call because that call may resolve an "Ask" mode in the
        // published params.
        OCRMode ocrModeAlternative = params.getOCRMode();
        GaldalixMethodsHolder.getInstance().ocr(document,
            model.getPageCount(), pc, promptRegistry,
            promptDisplayer, taskScheduler, pageRenderer,
            getGlobalOptions().getImageCacheDirectory());
        // if receiver requested "Ask", and once a decision is
        // made, all other
        // params obtained from this mode should be accordingly
        // changed
        OCRMode ocrModeResolved = params.getOCRMode();
        if (ocrModeAlternative == ConversionParams.ASK_OCR &&
            ocrModeResolved != ConversionParams.ASK_OCR) {
          // Records the resolved mode in the document cache so that later steps of this document
          // can apply the same decision.
          model.getCache().put(
              "OCRMode", new OcrModeApplier( //$NON-NLS-1$
                  ocrModeResolved));
        }
        boolean lastPage = pageNo == (model.getPageCount() - 1);
        OcrEngine engine = (OcrEngine) pageRenderer
            .get("app.stingray.ocrimpl"); //$NON-NLS-1$
        // On the last page with an engine present, a successful commit sets the model's
        // OCR-running flag and adds the OCR document while holding the model's lock. The prompt is
        // shown whether or not the commit succeeded.
        if (lastPage && engine != null) {
          if (engine.commit()) {
            synchronized (model) {
              model.setOcrRunning(true);
              PDDocument ocrDocument = engine.getDocument();
              if (ocrDocument != null) {
                model.addDocument(ocrDocument);
              }
            }
          }
          promptDisplayer.show(model, null);
        }
        break;
      default:
        break;
      }
    } catch (RuntimeException exc) {
      Logger.getInstance().logException(Level.WARNING, exc);
      // A RuntimeException is logged and the page is set to mode 2; checked exceptions are not
      // caught here.
      pc.setMode(2);
    } finally {
      LocalContext.exit();
    }
  }

  private static Map getProfileMap() {
    return getOptions().getProfiles().getMap();
  }

  private static File getLegacyDataDirectory() {
    if (OSNative.getOS() == 1) {
      return new File(System.getenv("USERPROFILE") + "/" //$NON-NLS-1$//$NON-NLS-2$
          + ".stingray"); //$NON-NLS-1$
    }
    return new File(System.getProperty("user.home") + "/" //$NON-NLS-1$ //$NON-NLS-2$
        + ".stingray"); //$NON-NLS-1$
  }

  /**
   * Depth-first: a directory's children are removed before the directory itself, since an empty
   * directory is needed for the delete to succeed.
   */
  private static void removeRecursively(File file) {
    if (file.isDirectory()) {
      File[] files = file.listFiles();
      for (int i = 0; i < files.length; i++) {
        removeRecursively(files[i]);
      }
      file.delete();
    } else if (file.isFile() && !file.getName().equals(".") && //$NON-NLS-1$ //$NON-NLS-2$
        !file.getName().equals("..")) { //$NON-NLS-1$ //$NON-NLS-2$
      file.delete();
    }
  }

}
