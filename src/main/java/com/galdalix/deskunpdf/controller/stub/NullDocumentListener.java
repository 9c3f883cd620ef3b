/*
 * Ignores every document event: open, close and select accept any argument, null included, and do
 * nothing. No state is kept, so one instance can serve any number of sources that need a
 * DocumentListener2 but want no reaction.
 */
package com.galdalix.deskunpdf.controller.stub;

import com.galdalix.deskunpdf.controller.DocumentListener2;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;

public class NullDocumentListener implements DocumentListener2 {

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DocumentListener2#open(com.galdalix.deskunpdf.modelfacade.PdfDocumentModel)
     */
    @Override
    public void open(PdfDocumentModel document) {
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DocumentListener2#close(com.galdalix.deskunpdf.modelfacade.PdfDocumentModel)
     */
    @Override
    public void close(PdfDocumentModel document) {
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DocumentListener2#select(com.galdalix.deskunpdf.modelfacade.PdfDocumentModel[])
     */
    @Override
    public void select(PdfDocumentModel[] document) {
    }

}
