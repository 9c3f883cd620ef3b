/*
 * Acts as a file namer that rejects a target file when any document the controller has open uses
 * an equal file. It returns a message in that case and null otherwise, reading the open documents
 * afresh on every call.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.scan.FileNamer;

import java.io.File;

class AlreadyOpenChecker implements FileNamer {
	
	 @Override
	 public final String nameFor(File arg0){
		 // check the document is already open
		 final PdfDocumentModel[] openDjvuDocuments = context.window.controller.getOpenDocuments();
		 for (int i= 0; i < openDjvuDocuments.length; i++){
			 final PdfDocumentModel doc = openDjvuDocuments[i];
			 // File.equals compares abstract path names, so two different spellings of the same
			 // file are not treated as a match.
			 if(doc.getFile().equals(arg0)) return "This document is already open in deskUNPDF and can't be overwritten.";
		 }
	  return null;
	  }
	 
	 AlreadyOpenChecker(ApplicationWindowCallbacks win){
		 context = win;
	 }
	 
	 final ApplicationWindowCallbacks context; 
}
