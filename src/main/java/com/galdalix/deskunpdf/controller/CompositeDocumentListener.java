/*
 * Fans out each DocumentListener2 event to an array of listeners, calling them in array order on
 * the same model or models.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

public class CompositeDocumentListener implements DocumentListener2 {
	/**
	 * Stored as given, not copied; a null array makes every event throw NullPointerException, and
	 * an empty one makes each event a no-op.
	 */
	private DocumentListener2 [] list;
	
	public CompositeDocumentListener(DocumentListener2 [] listeners) {
		list = listeners;
	}
	@Override
	public final void open(PdfDocumentModel model) {
		for(int i=0; i<list.length; i++)
			list[i].open(model); 
	}
	@Override
	public final void select(PdfDocumentModel [] models) {
		for(int i=0; i<list.length; i++)
			list[i].select(models); 
	}
	@Override
	public final void close(PdfDocumentModel model) {
		for(int i=0; i<list.length; i++)
			list[i].close(model); 
	}
}
