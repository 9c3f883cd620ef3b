/*
 * UI contract for the conversion screen: a progress host, the converting and converted item lists
 * the tasks move documents between, and a completion callback.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.items.ItemModel;
import com.galdalix.progress.ModalRunner;
import com.galdalix.progress.TaskHost;

public interface ConversionPanel extends ModalRunner {
	
	public TaskHost getProgressPanel();
	public ItemModel getConvertingFiles(); 
	public ItemModel getConvertedFiles();
    public void setCallback(CompletionCallback callback);
}
