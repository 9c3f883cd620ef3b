/*
 * Declares what DocumentController needs from its user interface: the acquired image and its
 * rotation, the thumbnail selection and list model, dialogs and messages, the status line and wait
 * cursor, the action map, and the last saved file with its temporary flag.
 */
package com.galdalix.scan2pdfimpl.controller;

import com.galdalix.scan2pdfimpl.document.ScannedPage;
import com.galdalix.scan2pdfimpl.uihelper.DocumentListModel;

import java.awt.Image;
import java.io.File;
import java.util.Map;

public interface DocumentView {
  Image getImage();
  int getRotation();
  void setCurrentRotation(int rotation);
  Map getActions();
  void showMessage(String message);
  Boolean confirm(String question, boolean defaultAnswer);
  void showError(String message);
  File[] chooseImageFiles();
  File chooseSaveFile();
  void setStatus(String status);
  void refreshControls();
  DocumentController getController();
  void showWaitCursor();
  void hideWaitCursor();
  void addPage2(ScannedPage page);
  void clearDocument();
  int getSelectedIndex();
  void setSelectedIndex(int index);
  void showSelectedPage();
  void repaintThumbnails();
  DocumentListModel getThumbnailModel();
  File getLastSavedFile();
  boolean isLastSavedTemp();
  void setLastSavedFile(File file);
  void setLastSavedTemp(boolean temp);
}
