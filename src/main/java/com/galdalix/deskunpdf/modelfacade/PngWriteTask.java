/*
 * Saves one rendered page to a temporary file in the cache directory on a worker thread. Under the
 * owner's lock, it renames that file to the target only if the target is still listed as pending.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.common.exception.DDException;
import com.galdalix.swingapp.imaging.ImageHandle;

import java.io.File;
import java.io.IOException;

class PngWriteTask implements Runnable {
	final PageSlot slot;
	final File target;
	final int pageIndex;
	final PageImageCache owner;
	
	PngWriteTask(PageImageCache owner, PageSlot slot, File target, int pageIndex) {
		this.owner = owner;
		this.slot = slot;
		this.target = target;
		this.pageIndex = pageIndex;
	}

	@Override
	public final void run() {
		try {
			ImageHandle image = ((ImageHandle) slot.image);
			File file;
			
			file = File.createTempFile(
				"img",
				null, new File(owner.cacheDir)
			);
			try {
				image.save(file.getAbsolutePath());
			} catch (Exception ex) {
				file.delete();
				throw ex;
			}
			// The rename marks the page 2 (STATE_READY_ALT), lowers the missing count and releases
			// convertPage's retain; a flushed target discards the file instead.
			synchronized (owner) {
				if (owner.pendingFiles.contains(target)) {
					file.renameTo(target);
					owner.pageStates[pageIndex] = 2;
					owner.missingPageCount--;
					owner.finishIfDone();
					slot.release();
					owner.notify();
				}
				else {
					file.delete();
				}
			}
		} catch (IOException e) {
			// run cannot throw checked exceptions, so I/O failures are wrapped in DDException with
			// code 5.
			throw new DDException(5, e);
		}
		
	}	
}
