/*
 * Coordinates a Document2 model with a DocumentView to build a PDF from imported or scanned page
 * images: adding, rotating, reordering and removing pages, saving, launching a viewer and starting
 * an upload. Most public operations follow one pattern: beginOperation clears the status and shows
 * the wait cursor, the work runs, any exception goes to reportError for an error dialog, and
 * endOperation in a finally block queues the cursor reset. After a change, updateActionStates
 * enables or disables the named actions in the view's action map and asks the view to refresh.
 * Three on/off settings are kept as user Preferences values, where an empty value and "disabled"
 * are the two states. Temporary PDFs whose names start with "ddpdf" are removed from a product
 * folder in the home directory at construction and on cleanup.
 */
package com.galdalix.scan2pdfimpl.controller;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSAppPreferences;
import com.galdalix.common.util.AppSettings;
import com.galdalix.common.util.FileUtils;
import com.galdalix.common.util.Utils;
import com.galdalix.docq.UploadTask;
import com.galdalix.scan.FileNamer;
import com.galdalix.scan2pdfimpl.document.Document2;
import com.galdalix.scan2pdfimpl.document.PageSize;
import com.galdalix.scan2pdfimpl.document.ScannedPage;
import com.galdalix.scan2pdfimpl.uihelper.DocumentListModel;
import com.galdalix.swingapp.app.NativeServices;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.prefs.Preferences;

public class DocumentController {

  static final boolean debugMode = false;

  public static String windowTitle = "deskUNPDF Converter Scan to PDF";
  /**
   * Used to build the temp-file folder path, the viewer executable name and error texts, so
   * changing it also moves where temp files are looked for.
   */
  public static String productName = "deskUNPDF";
  public static String version = "4.0";
  public static String websiteUrl = "http://www.acme.example";
  /**
   * Prefix for every Preferences key this class reads or writes.
   */
  public static String preferencesPrefix = "com.galdalix.deskunpdf";

  private Document2 document;
  private DocumentView view;
  private FileNamer fileChecker;
  private Map actions;
  /**
   * One-shot flag: the next beginOperation keeps the current status text and then clears the flag.
   */
  private boolean skipStatusReset;
  /**
   * When set, addScannedPage refuses to add a page once the document holds exactly three.
   */
  private boolean trialMode;

  public DocumentController(DocumentView view, FileNamer fileChecker) {
    this.view = view;
    this.fileChecker = fileChecker;
    // The map must contain every key that updateActionStates looks up, because a missing key
    // yields null and the setEnabled call would throw; the view must also answer getImage and
    // getSelectedIndex this early.
    actions = view.getActions();

    // delete temp files from previous runs
    deleteTempFiles();

    document = new Document2();
    updateActionStates();
  }

  public final Document2 getDocument() {
    return document;
  }

  public final void setSkipStatusReset(boolean value) {
    skipStatusReset = value;
  }

  public final void setTrialMode(boolean value) {
    trialMode = value;
  }

  public final void refresh() {
    try {
      beginOperation();
      updateActionStates();
    } catch (Exception x) {
      reportError(x);
    } finally {
      endOperation();
    }
  }

  public final void importImages() {
    try {
    beginOperation();

    File files[] = view.chooseImageFiles();
    // Returning here still runs endOperation through the finally block.
    if( files.length == 0 ) return;

    for(int i = 0; i < files.length; i++)
    {
      // Every imported file takes the view's current rotation, not a rotation of its own.
      ScannedPage page = new ScannedPage( files[i], view.getRotation(), document );
      view.addPage2(page);
    }

    // Selects the last document index; if the document now holds five pages, index 4, the newest
    // page, is selected.
    view.setSelectedIndex( document.getPageCount()-1 );

    } catch (Exception e) {
      reportError( new DDException(5, e) );
    } finally {
      endOperation();
    }
  }

  public void scanPage() {
    try {
      beginOperation();

      // A fresh scan starts upright, so any rotation left from the previous image is dropped
      // before the page is built.
      view.setCurrentRotation(0);
      addScannedPage();

    } catch (Exception x) {
      reportError(x);
    } finally {
      endOperation();
    }
  }

  /**
   * Called from scanPage and saveDocument inside their own operation, this runs a nested begin/end
   * pair, so the status is cleared again and the cursor reset is queued twice.
   */
  public final void addScannedPage() {
    try {
      beginOperation();

      if (trialMode && document.getPageCount() == 3) {
        view.showError("You are currently in trial mode, which is restricted to three pages for testing purposes.\n\nPlease remove a page before adding another one.");
        return;
      }

      // The page is built from the image currently in the view, which may still be null if nothing
      // was acquired.
      ScannedPage page = new ScannedPage(view.getImage(), view.getRotation(), document);
      view.addPage2(page);
      view.setSelectedIndex(document.getPageCount() - 1);
      updateActionStates();

    } catch (Exception x) {
      reportError(x);
    } finally {
      endOperation();
    }
  }

  /**
   * Builds a page from the current image without adding it to the list; returns null after showing
   * the error if construction fails.
   */
  public final ScannedPage acquirePage() {
    try {
      beginOperation();

      return new ScannedPage(view.getImage(), view.getRotation(), document);

    } catch (Exception x) {
      reportError(x);
    } finally {
      endOperation();
    }
    return null;
  }

  /**
   * The stored upload URL and user are overwritten with empty strings rather than removed.
   */
  public final void clearSavedCredentials() {
    Preferences preferences = Preferences.userRoot();
    preferences.put(preferencesPrefix+".uploadUrl", "");
    preferences.put(preferencesPrefix+".user", "");
  }

  public final void toggleCache() {
    Preferences preferences = Preferences.userRoot();
    // Any non-empty value, including "disabled", flips back to empty, and an empty or missing
    // value becomes "disabled"; the two methods below use the same scheme.
    if (preferences.get(preferencesPrefix+".lCache", "").length() != 0) {
      preferences.put(preferencesPrefix+".lCache", "");
    } else {
      preferences.put(preferencesPrefix+".lCache", "disabled");
    }
    updateActionStates();
  }

  public final void toggleViewer() {
    Preferences preferences = Preferences.userRoot();
    if (preferences.get(preferencesPrefix+".oViewer", "").length() != 0) {
      preferences.put(preferencesPrefix+".oViewer", "");
    } else {
      preferences.put(preferencesPrefix+".oViewer", "disabled");
    }
    updateActionStates();
  }

  public final void toggleAutoName() {
    Preferences preferences = Preferences.userRoot();
    if (preferences.get(preferencesPrefix+".aName", "").length() != 0) {
      preferences.put(preferencesPrefix+".aName", "");
    } else {
      preferences.put(preferencesPrefix+".aName", "disabled");
    }
    updateActionStates();
  }

  public final void rotate(int degrees) {
    try {
      beginOperation();

      // For example, 270 plus 90 gives 360, which the modulo folds back to 0.
      int newRotation = (view.getRotation() + degrees) % 360;
      int selected = view.getSelectedIndex();
      // With no page selected the rotation applies to the unadded image shown in the view;
      // otherwise it is stored on the selected page.
      if (selected == -1) {
        view.setCurrentRotation(newRotation);
      } else {
        document.getPage(selected).setRotation(newRotation);

        view.showSelectedPage();
        view.repaintThumbnails();

        // Marking the document dirty makes isModified true, so save is enabled and closing
        // prompts.
        document.setDirty(true);
      }
      updateActionStates();

    } catch (Exception x) {
      reportError(x);
    } finally {
      endOperation();
    }
  }

  public final void showCurrentPage() {
    try {
      beginOperation();
      view.showSelectedPage();
    } catch (Exception x) {
      reportError(x);
    } finally {
      endOperation();
    }
  }

  public final void removeSelectedPage() {
    try {
      beginOperation();

      int selectedIndex = view.getSelectedIndex();
      if (selectedIndex == -1) {
        return;
      }
      DocumentListModel listModel = view.getThumbnailModel();
      listModel.remove(document.getPage(selectedIndex), true);
      // After removal the next page shifts into the same index, so that index is kept if it still
      // exists; with three pages and index 2 removed the size is 2, so index 1 is selected, and an
      // empty list selects -1.
      if (listModel.getSize() - 1 >= selectedIndex) {
        view.setSelectedIndex(selectedIndex);
      } else if (listModel.getSize() >= 1) {
        view.setSelectedIndex(listModel.getSize() - 1);
      } else {
        view.setSelectedIndex(-1);
      }
      updateActionStates();

    } catch (Exception x) {
      reportError(x);
    } finally {
      endOperation();
    }
  }

  public final void movePageUp() {
    movePage(-1);
  }

  public final void movePageDown() {
    movePage(1);
  }

  public final boolean confirmSaved(boolean temp) {
    return promptSave(temp, true);
  }

  /**
   * Returns false when the user cancels the save question or an error occurs, and true otherwise,
   * so callers can abort closing or opening.
   */
  public final boolean promptSave(boolean temp, boolean close) {
    try {
      try {
        beginOperation();

        if (temp)
        {
          // force the document to be saved in the temp directory
          if (document.isDirty() && document.getFile() == null)
          {
            File dir = null;
            // Windows takes the folder from USERPROFILE, other systems from user.home; the "ddpdf"
            // prefix matches what deleteTempFiles removes.
            if( System.getProperty("os.name").toLowerCase().indexOf("win") >= 0 )
                dir = new File( System.getenv("USERPROFILE") + "/" + productName);
            else
                dir = new File( System.getProperty("user.home") + "/" + productName);

            dir.mkdirs();
            File file = File.createTempFile("ddpdf", ".pdf", dir);
            document.setFile(file);

            saveDocument( true );
          }
        }

        if (isModified()) {
          Boolean answer = view.confirm("The PDF document has been modified. Do you want to save it?", true );
          // A null answer means cancel, which leaves the document open and stops the caller.
          if (answer == null) {
            return false;
          } else if (answer.booleanValue()) {
            saveDocument( false );
          }
        }

        // Closing clears the thumbnails and preview before resetting the model.
        if (close) {
          view.clearDocument();
          document.reset();
        }

      return true;

      } catch (Exception x) {
        reportError(x);
        return false;
      }
    } finally {
      endOperation();
    }
  }

  public final void saveDocument(boolean temp) {
    try {
      beginOperation();

      // Both values are read before isModified so the unadded-image check below sees the same
      // state.
      boolean unaddedImage = view.getImage() != null;
      int selectedIndex = view.getSelectedIndex();
      if (!isModified()) {
        return;
      }
      // An acquired image with no page selected has not been added yet, so the user is offered to
      // add it before saving.
      if (unaddedImage && selectedIndex == -1) {
        Boolean okay = view.confirm(
          "You have an acquired an page that hasn't been added to the current document yet.\n\nWould you like to add this page before saving?\n\n", false);
        if (!okay) {
          return;
        }
        addScannedPage();
      }
      if (document.getFile() == null) {
        File file = view.chooseSaveFile();
        if (file == null) {
          return;
        }
        // A new file is taken directly; an existing one must pass validateFile and an overwrite
        // question, and declining leaves the document without a file, so nothing is written below.
        if (!file.exists()) {
          document.setFile(file);
        } else {
          if (validateFile(file)) {
            Boolean answer = view.confirm("File already exists. Overwrite it?", true );
            if (answer == null) {
              return;
            }
            if (answer.booleanValue()) {
              document.setFile(file);
            }
          }
        }
      }

      File file = document.getFile();
      // Validation runs again here, so a file that was already set is still checked before each
      // save.
      if (file != null && validateFile(file)) {
        try {
          view.showWaitCursor();
          view.setStatus("Saving " + file.getName());
          document.save();

          // The last-saved file and temp flag are recorded only after save returns without an
          // exception, and launchViewer and openDocument read them.
          view.setLastSavedTemp(temp);
          view.setLastSavedFile(file);

          if (!temp) {
            view.setStatus("Document saved.");
          }
        } catch (DDException x) {
          view.setStatus("Error saving document.");
          // The status is set first, then the exception is rethrown so the outer catch reports it
          // in a dialog.
          throw x;
        } finally {
          view.hideWaitCursor();
        }
      }
      updateActionStates();

    } catch (Exception x) {
      reportError(x);
    } finally {
      endOperation();
    }
  }

  public final boolean launchViewer() {
    // confirmSaved saves with temp set and then closes the document, so the viewer receives the
    // last saved file, not the open document.
    if (!confirmSaved(true)) {
      return false;
    }

    // Launching happens only when there is no file checker and some file was saved; otherwise the
    // method returns true without launching.
    if (fileChecker == null && view.getLastSavedFile() != null) {

      // The executable is looked up as the product name plus ".exe" in the folder stored under
      // "appPath", and it receives the saved file's path as its only argument.
      String appPath = OSAppPreferences.get("appPath");
      if (appPath != null) {
        File file = new File(appPath, productName + ".exe");
        if (file.exists()) {
          ProcessBuilder builder = new ProcessBuilder(
              file.getAbsolutePath(),
              view.getLastSavedFile().getAbsolutePath());
          try {
            builder.start();
          } catch (IOException x) {
            // This IOException is outside any catch here, so the DDException goes to the caller
            // instead of reportError.
            throw new DDException( 5, x );
          }
          return true;
        }
      }

      view.showError("Error launching " + productName + ". Please ensure that you have installed " + productName + " correctly.");
      return false;
    }
    return true;
  }

  public final boolean openDocument() {
    // The document stays open here, unlike launchViewer, and the upload is given the last saved
    // path together with its temp flag.
    if (!promptSave(true, false)) {
      return false;
    }
    if (fileChecker == null && view.getLastSavedFile() != null) {

      String files[] = new String[] {view.getLastSavedFile().getAbsolutePath()};
      boolean temp = view.isLastSavedTemp();

      UploadTask task = new UploadTask(files[0], false, temp , view);
      task.start();

    }
    return true;
  }

  public final void cleanupTempFiles() {
    deleteTempFiles();
  }

  public final void applyEdit(PageSize newPageSize) {
    try {
      beginOperation();
      document.setPageSize(newPageSize);
      updateActionStates();
    } catch (Exception x) {
      reportError(x);
    } finally {
      endOperation();
    }
  }

  public final void showHelp()
  {
    try
    {
      String url = "";
      if ( productName != "OnRamp" )
          url = AppSettings.getInstance().getProperty("/help.properties", "help.url.userguide.scan2pdf", true);
      else
          url = "DocQ_OnRamp.pdf";


      // A relative help path is resolved against the help.doc.base system property, or the
      // HELP_DOC_BASE environment variable if that is absent; an absolute one is used as it is.
      File file = new File(url);
      if( file.isAbsolute() == false )
      {
        String base = System.getProperty("help.doc.base");
        if (base == null) {
          base = System.getenv("HELP_DOC_BASE");
        }
        if (base != null) {
          file = new File(base, file.getPath());
        }
      }

      if(file.getName().indexOf(".htm") != -1)
        NativeServices.instance.openExternal( file.getAbsolutePath() );
      else
        NativeServices.instance.openExternal( file.getAbsolutePath() );
    }
    catch(RuntimeException ex)
    {
      reportError(ex);
    }

  }

  /**
   * Modified means the model is dirty or an acquired image is still unadded; for example a clean
   * document with an image shown and no selection still counts as modified.
   */
  private boolean isModified() {
    boolean addedImage = view.getImage() != null;
    int selectedIndex = view.getSelectedIndex();
    return document.isDirty() || (addedImage && selectedIndex == -1);
  }

  /**
   * The checker returns an error text or null; with no checker every file passes, and on error the
   * file name and text are shown and false is returned.
   */
  private boolean validateFile(File file) {
    String error = null;
    if (fileChecker != null) {
      error = fileChecker.nameFor(file);
    }
    if (error != null) {
      view.showError(file.getName() + ": " + error);
      return false;
    } else {
      return true;
    }
  }

  private void updateActionStates() {
    boolean image = view.getImage() != null;
    int selectedIndex = view.getSelectedIndex();
    ((ToggleableAction) actions.get("savePDF")).setEnabled(isModified());
    ((ToggleableAction) actions.get("closePDF")).setEnabled(document.getPageCount() > 0);
    ((ToggleableAction) actions.get("done")).setEnabled(document.getPageCount() > 0);
    ((ToggleableAction) actions.get("removeImage")).setEnabled(selectedIndex != -1);
    ((ToggleableAction) actions.get("movePageUp")).setEnabled(selectedIndex > 0);
    ((ToggleableAction) actions.get("movePageDown")).setEnabled(selectedIndex >= 0 && selectedIndex < document.getPageCount() - 1);
    ((ToggleableAction) actions.get("rotate90")).setEnabled(image);
    ((ToggleableAction) actions.get("rotate180")).setEnabled(image);
    ((ToggleableAction) actions.get("rotate270")).setEnabled(image);

    Preferences preferences = Preferences.userRoot();

    view.refreshControls();
  }

  /**
   * All failures are ignored, since this runs from the constructor and cleanup; only top-level
   * entries whose names start with "ddpdf" are deleted.
   */
  private void deleteTempFiles() {
    try {
      File dir = new File(System.getProperty("user.home") + "/" + productName );
      if (!dir.isDirectory()) {
        return;
      }
      File[] files = dir.listFiles();
      for (int index = 0; index < files.length; index++) {
        File file = files[index];
        if (!file.getName().startsWith("ddpdf")) {
          continue;
        }
        FileUtils.deleteRecursively(file);
      }

    } catch (Exception x) {
    }
  }

  private void beginOperation() {
    if (!skipStatusReset) {
      view.setStatus(" ");
    }
    // The flag is cleared every time, so a set skip affects just one operation.
    skipStatusReset = false;
    view.showWaitCursor();
  }

  private void endOperation() {
      view.hideWaitCursor();
  }

  private void movePage(int offset) {
    try {
      beginOperation();
      int selectedIndex = view.getSelectedIndex();
      if (selectedIndex == -1) {
        return;
      }

      // Offset is -1 or +1 from movePageUp or movePageDown; a move past either end of the document
      // is ignored before the swap.
      int newIndex = selectedIndex + offset;
      if (newIndex < 0 || newIndex >= document.getPageCount()) {
        return;
      }

      DocumentListModel listModel = view.getThumbnailModel();

      listModel.swap(selectedIndex, newIndex);
      // The moved page stays selected at its new place, so repeated moves keep shifting the same
      // page.
      view.setSelectedIndex(newIndex);

    } catch (Exception x) {
      reportError(x);
    } finally {
      endOperation();
    }
  }

  // only the user-facing message is shown; the full message is built but not displayed
  private void reportError(Exception x) {
    String message = null;
    String fullMessage = null;
    if (x instanceof DDException) {
      DDException ddEx = (DDException) x;
      // Severity 5 shows the exception's own message; silent ones get an "Application Error: "
      // prefix; others show the user message.
      if (ddEx.getSeverity() == 5) {
        message = ddEx.getMessage();
      }
      else if (ddEx.isSilent()) {
        message = "Application Error: " + ddEx.getMessage();

      }
      else {
        message = ddEx.getUserMessage();
        String originalMessage = ddEx.getMessage();
        fullMessage = Utils.isEmpty(originalMessage) ? message : message + ": " + originalMessage;
      }
    } else {
      fullMessage = x.getClass().getName() + ": " + x.getMessage();
    }
    // A missing or empty message falls back to a generic support text, and a final period is added
    // when absent.
    if (Utils.isEmpty(message)) {
      message = "Application Error: Contact Acme Technical Support";
    }
    if (!message.endsWith(".")) {
      message += ".";
    }
    view.showError(message);

    // Only exceptions other than DDException have their stack trace printed.
    if (!(x instanceof DDException)) {
      x.printStackTrace();
    }
  }

}
