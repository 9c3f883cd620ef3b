/*
 * Callbacks for a document opening, the selection changing to an array of documents, and a
 * document closing.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

public interface DocumentListener2 {
	public void open(PdfDocumentModel model);
	public void select(PdfDocumentModel [] models);
	public void close(PdfDocumentModel model);
}
