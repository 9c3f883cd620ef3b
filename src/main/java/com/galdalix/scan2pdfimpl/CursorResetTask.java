/*
 * Restores the main window's default cursor when run; UiAdapter.hideWaitCursor posts it to the
 * Swing event queue.
 */
package com.galdalix.scan2pdfimpl;

import java.awt.Cursor;

class CursorResetTask implements Runnable {

final UiAdapter adapter;

CursorResetTask(UiAdapter adapter) {
    this.adapter = adapter;
}

@Override
public final void run() {
  adapter.mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
}
}
