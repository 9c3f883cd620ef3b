/*
 * Opens a recent file by 1-based index: index 1 reads entry 0 from the controller and, if that
 * path is non-empty, opens that single file.
 */
package com.galdalix.deskunpdf.controller;

import java.io.File;

class RecentFileOpener implements Runnable {
   RecentFileOpener(Controller controller, int index) {
      this.controller = controller;
      this.index = index;
   }

   @Override
   public final void run() {
      String path = this.controller.getRecentFile(this.index - 1);
      // An empty path opens nothing.
      if(path.length() != 0) {
         this.controller.openFilesInternal(new File[]{new File(path)}, 0, false);
      }

   }

   final Controller controller;
   final int index;
}
