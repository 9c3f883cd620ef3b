/*
 * Preprocesses a document as a stepped work task, handling one page per call to execute over two
 * passes. The first pass runs DeskModel.runConversionStep with a final argument of 0 on each page.
 * The second pass calls DeskModel.postprocessPage on pages whose mode is still 0 and then sets
 * their mode to 1. After both passes the owner is marked preprocessed under its lock, the task
 * reports FINISHED and the callback receives the owner.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.common.app.ObjectCallback;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptRegistry;
import com.galdalix.progress.WorkTask;
import com.galdalix.stingray.ddpdf.PageSequence;

class PreprocessTask implements WorkTask {
	private static final int PHASE_PREPARE = 0;
	private static final int PHASE_FINISH = 1;

	private String path;
	private PromptRegistry listener;
	private ObjectCallback callback;
	private PromptDisplayer statusListener;
	private int phase;
	private int pageIndex;
	private int status;
	private int pageCount;
	private Exception failure;
	final PdfDocumentModel owner;

	@Override
	public final String getName() {
		return owner.getId();
	}

	@Override
	public final String getDescription() {
		return "Document Preprocess";
	}

	@Override
	public final int getState() {
		return status;
	}

	PreprocessTask(PdfDocumentModel model, String profile, PromptRegistry wnd,
			PromptDisplayer statusWnd, ObjectCallback cb) {
		owner = model;
		phase = PHASE_PREPARE;
		status = IN_PROGRESS;
		pageCount = owner.getPageCount();
		path = profile;
		listener = wnd;
		statusListener = statusWnd;
		callback = cb;
	}

	@Override
	public final void execute() {
		// Once the first pass ends, the index resets and execution falls through, so the same call
		// also handles page 0 of the second pass. Example with 2 pages: prepare 0, prepare 1,
		// switch and finish 0, finish 1, then done, making five calls.
		if (pageIndex == pageCount) {
			switch (phase) {
			case PHASE_PREPARE:
				pageIndex = 0;
				phase = PHASE_FINISH;
				break;
			case PHASE_FINISH:
				synchronized (owner.lock) {
					owner.preprocessed = true;
				}
				status = FINISHED;
				callback.onResult(owner);
				return;
			}
		}
		if (pageIndex < pageCount) {
			PageSequence ps = (PageSequence) owner.getPages().get(pageIndex);
			try {
				switch (phase) {
				case PHASE_PREPARE:
					DeskModel.runConversionStep(path, owner, pageIndex, listener,
							statusListener, null, 0);
					break;
				case PHASE_FINISH:
					if (ps.getMode() == 0) {
						DeskModel.postprocessPage(owner, pageIndex, listener, null);
						ps.setMode(1);
					}
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				ps.setMode(2);
			}
			++pageIndex;
		}
	}

	@Override
	public final void cleanup() {

	}

	public final Exception getFailure() {
		return failure;
	}

	private static final int IN_PROGRESS = 0;
	private static final int FINISHED = 1;
}
