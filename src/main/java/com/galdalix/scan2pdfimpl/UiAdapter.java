/*
 * Adapts the main Swing window to the DocumentView interface that the controller talks to,
 * forwarding each call to the window's image panel, thumbnail list, file chooser, action map or
 * last-saved-file fields. It keeps no state of its own beyond the window reference. The getters
 * for the image, rotation and selection return null or -1 when the panel or list has not been
 * built yet. The methods that change the view assume those components already exist.
 */
package com.galdalix.scan2pdfimpl;

import com.galdalix.scan2pdfimpl.controller.DocumentController;
import com.galdalix.scan2pdfimpl.controller.DocumentView;
import com.galdalix.scan2pdfimpl.document.ScannedPage;
import com.galdalix.scan2pdfimpl.uihelper.DocumentListModel;

import java.awt.Cursor;
import java.awt.Image;
import java.io.File;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

class UiAdapter implements DocumentView {
  final Scan2PDFUI mainWindow;

  UiAdapter(Scan2PDFUI mainWindow) {
    this.mainWindow = mainWindow;
  }

  @Override
  public final Image getImage() {
    return mainWindow.imagePanel == null ? null : mainWindow.imagePanel.image;
  }

  @Override
  public final int getRotation() {
    // -1 stands for "no panel yet", so callers cannot tell it apart from a real rotation without
    // checking for it.
    return mainWindow.imagePanel == null ? -1 : mainWindow.imagePanel.rotation;
  }

  @Override
  public final void setCurrentRotation(int rotation) {
    mainWindow.imagePanel.setCurrentRotation(rotation);
  }

  @Override
  public final DocumentController getController() {
    return mainWindow.controller;
  }

  @Override
  public final Map getActions() {
    return mainWindow.actions;
  }

  @Override
  public final void showMessage(String message) {
    mainWindow.showInfo(message);
  }

  @Override
  public final Boolean confirm(String question, boolean defaultAnswer) {
    return mainWindow.askConfirm(question, defaultAnswer);
  }

  @Override
  public final void showError(String message) {
    mainWindow.showError(message);
  }

  @Override
  public final File[] chooseImageFiles() {
    // Image imports allow several files at once and share the window's single chooser, so the
    // filter and multi-select flag set here stay on it until the next dialog changes them.
    mainWindow.fileChooser.setFileFilter(new ExtensionFileFilter(Scan2PDFUI.IMAGE_EXTENSIONS, "Image Files"));
    mainWindow.fileChooser.setMultiSelectionEnabled(true);
    mainWindow.fileChooser.putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
    // Cancel or a dialog error gives an empty array rather than null, and importImages relies on
    // that through its length check.
    if (mainWindow.fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
      return new File[0];
    }
    return mainWindow.fileChooser.getSelectedFiles();
  }

  @Override
  public final File chooseSaveFile() {
    // Multi-select is not reset here, so it stays as the last image import left it, and only
    // getSelectedFile is read.
    mainWindow.fileChooser.setFileFilter(new ExtensionFileFilter(Scan2PDFUI.PDF_EXTENSIONS));
    mainWindow.fileChooser.putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
    if (mainWindow.fileChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File file = mainWindow.fileChooser.getSelectedFile();
    if (file == null) {
      return null;
    }
    // force a PDF extension
    String fileName = file.getName().toLowerCase();
    // The check is case-insensitive, so "Report.PDF" is kept while "scan" becomes "scan.pdf" in
    // the same directory.
    if (!fileName.endsWith(".pdf")) {
      file = new File(file.getAbsolutePath() + ".pdf");
    }
    return file;
  }

  @Override
  public final void setStatus(String status) {
    mainWindow.setStatus(status);
  }

  @Override
  public final void showWaitCursor() {
    mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  @Override
  public final void hideWaitCursor() {
    // The reset is not done directly but queued as a CursorResetTask on the Swing event thread, so
    // it runs after events already waiting there.
    SwingUtilities.invokeLater(new CursorResetTask(this));
  }

  @Override
  public final void refreshControls() {
    mainWindow.onCreated();
  }

  @Override
  public final void addPage2(ScannedPage page) {
    // The page gets the shared thumbnail size before it enters the list model that the thumbnail
    // list displays.
    page.setTargetSize(Scan2PDFUI.thumbnailSize);
    getThumbnailModel().addPage(page);
  }

  @Override
  public final void clearDocument() {
    getThumbnailModel().clear();
    mainWindow.imagePanel.setImage(null);
  }

  @Override
  public final int getSelectedIndex() {
    return mainWindow.thumbnails == null ? -1 : mainWindow.thumbnails.getSelectedIndex();
  }

  @Override
  public final void setSelectedIndex(int index) {
    // -1 clears both the list selection and the preview, while any other index only changes the
    // list selection.
    if (index == -1) {
      mainWindow.thumbnails.clearSelection();
      mainWindow.imagePanel.setImage(null);
    } else {
      mainWindow.thumbnails.setSelectedIndex(index);
    }
  }

  @Override
  public final void showSelectedPage() {
    // No selection leaves the preview as it is.
    ScannedPage page = (ScannedPage) mainWindow.thumbnails.getSelectedValue();
    if (page != null) {
      // The rotation is set before the image so the panel already holds the page's rotation when
      // it receives the new image.
      mainWindow.imagePanel.rotation = page.getRotation();
      mainWindow.imagePanel.setImage(page.loadImage());
    }
  }

  @Override
  public final void repaintThumbnails() {
    mainWindow.thumbnails.repaint();
  }

  @Override
  public final DocumentListModel getThumbnailModel() {
    return mainWindow.getThumbnailModel();
  }

  @Override
  public final File getLastSavedFile() {
    // These four accessors keep the last saved file and its temp flag on the window, and the
    // controller's launchViewer and openDocument read them.
    return mainWindow.lastSuccessfullySavedFile;
  }

  @Override
  public final boolean isLastSavedTemp() {
    return mainWindow.lastSuccessfullySavedFileTemp;
  }

  @Override
  public final void setLastSavedFile(File file) {
    mainWindow.lastSuccessfullySavedFile = file;
  }

  @Override
  public final void setLastSavedTemp(boolean temp) {
    mainWindow.lastSuccessfullySavedFileTemp = temp;
  }
}
