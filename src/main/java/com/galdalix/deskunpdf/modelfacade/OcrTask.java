/*
 * Runs OCR for a document as a stepped work task, one page per call to execute, by handing each
 * page to DeskModel.runConversionStep with a final argument of 1. The page count is captured when
 * the task is built, and pageIndex advances after each step. Once every page is done, the owner's
 * ocrProgress becomes OCR_ACTIVE or OCR_DISABLED according to the profile's OCR mode, the task
 * reports FINISHED and the callback receives the owner. If the owner's ocrRequested flag is set
 * when a step begins, the task resets the owner's OCR state, clears the flag and finishes at once.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.common.app.ObjectCallback;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptRegistry;
import com.galdalix.progress.WorkTask;
import com.galdalix.stingray.docrender.ConversionParams;

import javolution.context.LocalContext;

class OcrTask implements WorkTask {
	private String path;
	private PromptRegistry listener;
	private PromptDisplayer completionHandler;
	private int pageIndex;
	private ObjectCallback callback;
	private int progress;
	/**
	 * Fixed when the task is built, so pages added to the model later are not stepped over.
	 */
	private int pageCount;
	private Exception failure;
	final PdfDocumentModel owner;

	@Override
	public final String getName() {
		return owner.getId();
	}

	@Override
	public final String getDescription() {
		return "Document OCR";
	}

	@Override
	public final int getState() {
		return progress;
	}

	OcrTask(PdfDocumentModel model, String profile, PromptRegistry wnd,
			PromptDisplayer reorder, ObjectCallback cb) {
		owner = model;
		progress = NOT_STARTED;
		pageCount = owner.getPageCount();
		path = profile;
		listener = wnd;
		completionHandler = reorder;
		callback = cb;
	}

	@Override
	public final void execute() {
		boolean cancel;
		synchronized (owner.lock) {
			cancel = owner.ocrRequested;
		}
		if (cancel) {
			// Locks the model before its lock, the same order resetOcr and
			// PdfDocumentModel.createOcrTask use, so the two monitors are never taken in opposite
			// orders.
			synchronized (owner) {
				synchronized (owner.lock) {
					owner.resetOcr();
					owner.ocrRequested = false;
					progress = FINISHED;
				}
			}
			callback.onResult(owner);
			return;
		}
		if (pageIndex == pageCount) {
			synchronized (owner.lock) {
				// The local context makes the model's binding as current apply only while the
				// profile is read, and exit drops it again.
				LocalContext.enter();
				try {
					owner.bindToCurrentThread();
					if (DeskModel.getProfileParamsCopy(path).getOCRMode() == ConversionParams.NO_OCR) {
						owner.ocrProgress = PdfDocumentModel.OCR_DISABLED;
					} else {
						owner.ocrProgress = PdfDocumentModel.OCR_ACTIVE;
					}
				} finally {
					LocalContext.exit();
				}
			}
			progress = FINISHED;
			callback.onResult(owner);
			return;
		}
		// Only reached while pageIndex is below pageCount; with zero pages the first call goes
		// straight to the finishing branch.
		DeskModel.runConversionStep(path, owner, pageIndex, listener,
				completionHandler, null, 1);
		++pageIndex;
	}

	@Override
	public final void cleanup() {

	}

	public final Exception getFailure() {
		return failure;
	}

	private static final int NOT_STARTED = 0;
	private static final int FINISHED = 1;
}
