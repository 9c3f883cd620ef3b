/*
 * Relays state changes of a delegated conversion task to the UI. setState follows the delegate
 * chain to the ConversionJob and takes a snapshot of the thread's result list. State 1 marks the
 * document as converting. States 5 and 7 report a partial or failed result and may update the
 * converted list. State 6 queues ConversionCompletionTask and reports success or failure.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.SuppressedErrorAndWarnings;
import com.galdalix.common.log.Logger;
import com.galdalix.common.util.ThreadLists;
import com.galdalix.deskunpdf.modelfacade.ConversionJob;
import com.galdalix.deskunpdf.modelfacade.RenderJob;
import com.galdalix.progress.ConvertibleDocument;
import com.galdalix.progress.DelegatingTask;

import java.util.List;

class ConversionEventHandler extends DelegatingTask {
	
	final Controller controller;
	
	ConversionEventHandler(Controller controller, ConvertibleDocument delegate) {
		super(delegate);
		this.controller = controller;
	}

	@Override
	public final void setState(int state, Object context) {
		super.setState(state, context);
		SuppressedErrorAndWarnings warnings;
		warnings = Controller.getGlobalOptions().getSuppressedErrorsAndWarnings();
		ConvertibleDocument doc = this;
		// Every link before the ConversionJob must be a DelegatingTask, or the cast fails.
		while(!(doc instanceof ConversionJob)) {
			doc = (ConvertibleDocument)((DelegatingTask)doc).getDelegate();
		}
		ConversionJob job = (ConversionJob)doc;
		RenderJob container = job.getContext();

		ConversionStatusListener listener = controller.components.getProgressListener();
    	// The snapshot is taken before ThreadLists.clear, so queued UI tasks keep the results.
    	final List results = ThreadLists.snapshot(); 
		switch(state) {
		case 1:
			Logger.getInstance().setHeader(container.getId());
			controller.getUi().submit(new MarkConvertingTask(this, container));
			break;
		case 5:
		case 7:
			Logger.getInstance().setHeader(null);
			if (listener != null) 
				listener.onStatusChanged(container, state == 5 ? 
						ConversionStatusListener.RESULT_PARTIAL : ConversionStatusListener.RESULT_FAILED);
			// When the document's own state is 5, no update is queued and the thread list is not
			// cleared.
			if (container.getDocument().getState() != 5) {
				ThreadLists.clear();
				controller.getUi().submit(new ConvertedFilesUpdateTask(this, results, container));
			}
			break;
		case 6 :
			Logger.getInstance().setHeader(null);
			// A page index of 0 marks the job as failed, both in the completion task and in the
			// listener.
			boolean hasPages = job.getPageIndex() > 0;
			ThreadLists.clear();
			controller.getUi().submit(
					new ConversionCompletionTask(this, container, job, results, warnings, hasPages));
			if (listener != null)
				listener.onStatusChanged(container, hasPages ? 
					ConversionStatusListener.RESULT_SUCCESS : ConversionStatusListener.RESULT_FAILED);
		}
	}
}
