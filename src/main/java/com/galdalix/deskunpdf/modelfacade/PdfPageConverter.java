/*
 * Draws each requested page into one output PDF through a DocumentRenderer built from the job's
 * renderer and the given parameters. Before the first page it fills in the output's creator
 * metadata from the source document, unless the parameters already carry some. Pages come from the
 * document, or from the cached trial page for index -2 in trial mode, and finish closes the
 * renderer once.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.FileUtils;
import com.galdalix.common.util.Utils;
import com.galdalix.stingray.ddpdf.PageSequence;
import com.galdalix.stingray.ddpdf.PdfTextExtractor;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.CreatorInfo;
import com.galdalix.stingray.docrender.DocumentRenderer;
import com.galdalix.stingray.docrender.RenderFactory;

import de.intarsys.pdf.cos.COSInfoDict;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSObject;
import de.intarsys.pdf.pd.PDDocument;

import java.awt.Graphics2D;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javolution.context.LocalContext;

public class PdfPageConverter extends PageConverter {
    /**
     * Counts drawing attempts; 0 means creator info has not been applied yet.
     */
    private int pagesWritten = 0;
    private DocumentRenderer renderer;
    
    public PdfPageConverter(RenderJob context, ConversionParams params, int mode) {
        super(context, mode);
        // Built from the params argument, whereas page drawing below uses getParams() from the
        // loaded profile.
        renderer = RenderFactory.renderDocument(context.getRenderer(), params);
    }
    
    /**
     * Converts PDF page into multipage PDF document.
     */
    @Override
    public final void convertPage(int pageIndex) throws IOException {
        // If applyCreatorInfo throws, the counter stays 0 and the next call tries again.
        if (pagesWritten == 0) {
            applyCreatorInfo();
        }
        Graphics2D g = renderer.getGraphics();
        PageSequence ps = null;
        if (isTrialMode() && pageIndex == -2) {
            ps = getTrialDocument();
        } else {
            ps = (PageSequence) getContext().getDocument().getPages().get(pageIndex);            
        }
        
        // A new drawer for each page; its start page is the page index, or -2 for the trial page.
        PdfTextExtractor drawer = new PdfTextExtractor(getParams());
        LocalContext.enter();
        try {
            // Only the page is locked here, unlike ImagePageConverter, which also locks the
            // document.
            synchronized (ps) {
                drawer.setStartPage(pageIndex);
                drawer.draw(g, ps, null, null, 0);
            }
        } finally {
            LocalContext.exit();
            // Counted in finally, so a page that fails to draw still counts and creator info is
            // not applied again.
            ++pagesWritten;
        }
    }
    
    @Override
    public final void finish() {
        // Runs once, but the finished flag is set only after the renderer closes, so if closing
        // throws, finished stays false and a later call tries again.
        if (!isFinished()) {
            LocalContext.enter();
            try {
                renderer.finish();
                super.finish();
            } catch (IOException e) {
                // The IOException is wrapped as a DDException with code 5.
                throw new DDException(5,  "Unable to close output file", e);
            } finally {
                LocalContext.exit();
            }
        }
    }
    
    private static Calendar toCalendar(Date date) {
        // Null stays null, so a date that could not be read gives a null calendar.
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private static String getInfoField(PDDocument doc, String publisher) {
        COSInfoDict infoDict = doc.getInfoDict();
        // Null when there is no info dictionary; otherwise the named field is read with the key
        // used exactly as given, for example "Publisher".
        if (infoDict == null) {
            return null;
        } else {
            COSObject value = infoDict.cosGetField(COSName.constant(publisher));
            return value.isNull() ? null : value.stringValue();
        }
    }
    
    private void applyCreatorInfo() {
        // Creator info is built from the source document only when the parameters carry none.
        if (getParams().getCreatorInfo().isEmpty()) {
            PDDocument doc = getContext().getDocument().getDocument();

            String docTitle = doc.getTitle();
            if (Utils.isEmpty((CharSequence) docTitle)) {
                // For example, a file report.pdf with no title gives "report UNPDF".
                docTitle = FileUtils.getNameWithoutExtension(getOutputFile()) + " UNPDF";
            }
            
            Date creationDate = null;
            Date modificationDate = null;
            
            // Any exception while reading a date leaves that date null.
            try {
                creationDate = doc.getCreationDate().toDate();
            } catch (Exception e) {}
            try {
                modificationDate = doc.getModDate().toDate();
            } catch (Exception e) {}
            
            String publisher = getInfoField(doc, "Publisher");
            String docID = getInfoField(doc, "ID");
            String category = getInfoField(doc, "Category");

            // Custom info fields take priority over standard ones: Category over subject, ID over
            // keywords, and Publisher over producer.
            CreatorInfo info = new CreatorInfo(
                                docTitle,
                                doc.getAuthor(),
                                category == null ? doc.getSubject() : category,
                                docID == null ? doc.getKeywords() : docID,
                                publisher == null ? doc.getProducer() : publisher,
                                toCalendar(creationDate),
                                toCalendar(modificationDate));
            renderer.setCreatorInfo(info);
        }        
        try {
            int pageCount = super.getPageCount();
            if (pageCount > 1) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Ignore doc page counter exception.
        }        
    }
}
