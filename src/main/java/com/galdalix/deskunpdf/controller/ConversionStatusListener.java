/*
 * Receives a result code per job: SUCCESS or FAILED from state 6, PARTIAL or FAILED from states 5
 * and 7.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.RenderJob;

public interface ConversionStatusListener {
	
    public final static int RESULT_SUCCESS = 0;
    public final static int RESULT_PARTIAL = 1;
    public final static int RESULT_FAILED = 2;

	public void onStatusChanged(RenderJob job, int status);
}
