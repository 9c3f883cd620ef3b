/*
 * Records a file in the global recent-files list, then purges every cached page image, refreshes
 * actions, runs the component shutdown hook and saves the global options.
 */
package com.galdalix.deskunpdf.controller;

import java.io.File;

import com.galdalix.deskunpdf.modelfacade.DeskModel;

class OpenRecentFileTask implements Runnable {
   OpenRecentFileTask(Controller controller, File file, boolean addToRecent) {
      this.controller = controller;
      this.file = file;
      this.addToRecent = addToRecent;
   }

   @Override
   public final void run() {
      // The absolute path is passed, together with the addToRecent flag exactly as given.
      Controller.getGlobalOptions().addMostRecentlyUsedFile(this.file.getAbsolutePath(), this.addToRecent);
      this.controller.imageCache.purgeAll();
      this.controller.refreshActions();
      // The window rebuilds its Open Recent menu from the new list.
      this.controller.components.getShutdownHook().onShutdown();
      // Saving comes last, so the stored options include the new entry.
      DeskModel.saveGlobalOptions();
   }

   final Controller controller;
   final File file;
   final boolean addToRecent;
}
