/*
 * Single-method callback interface, accepted by ConversionPanel.setCallback, to be told of
 * completion.
 */
package com.galdalix.deskunpdf.controller;

public interface CompletionCallback {
	    
	public void onComplete();
}
