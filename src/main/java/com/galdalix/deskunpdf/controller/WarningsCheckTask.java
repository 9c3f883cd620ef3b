/*
 * Runs each ProductInfo in a result list through controller.runSuppressible and saves global
 * options once if any call returned false, all inside a javolution local context.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.ProductInfo;
import com.galdalix.common.app.SuppressedErrorAndWarnings;
import com.galdalix.deskunpdf.modelfacade.DeskModel;

import java.util.List;

import javolution.context.LocalContext;

class WarningsCheckTask implements Runnable {
	
	final SuppressedErrorAndWarnings warnings;
	final List results;
	final Controller controller;
	
	WarningsCheckTask(Controller controller, List results, SuppressedErrorAndWarnings warnings) {
		this.controller = controller;
		this.results = results;
		this.warnings = warnings;
	}
	
	@Override
	public final void run() {
        // The exit in finally pairs with this enter even when a call throws.
        LocalContext.enter();
        try {
		  // Entries that are not ProductInfo are skipped; an empty list leaves flag false, so
		  // nothing is saved.
		  boolean flag = false;
		  for(int i=0; i<results.size(); i++) {
			  if (results.get(i) instanceof ProductInfo) {
				  ProductInfo error = (ProductInfo)results.get(i);
				  // runSuppressible is called before the ||, so it still runs for every entry after
				  // flag is already true.
				  flag = !controller.runSuppressible(error, warnings) || flag;
			  }
		  }
		  if (flag == true) {
		  	DeskModel.saveGlobalOptions();
		  }
        } finally {
            LocalContext.exit();
        }
	}
}
