/*
 * Holds the state that every page converter shares: the render job, the mode, the page count, the
 * loaded profile parameters and an optional snapshot. The constructor rejects a document unless
 * its state is one of three accepted values. loadProfile must run before convertPage, because
 * getParams returns null until it does. createSnapshot applies those parameters to the document
 * and wakes one waiting thread. getTrialDocument loads the trial page once and caches it in the
 * document's attribute store.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.common.app.PromptRegistry;
import com.galdalix.common.serial.IProfile;
import com.galdalix.common.serial.Snapshot;
import com.galdalix.common.util.Utils;
import com.galdalix.options.Options;
import com.galdalix.progress.WorkTask;
import com.galdalix.stingray.ddpdf.AttributeStore;
import com.galdalix.stingray.ddpdf.PageSequence;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.options.GlobalOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract converter converts a particular page in the pdf file. All <code>convertPage(x)</code>'s
 * should be called in ascending order, i.e. convertPage(1) then convertPage(2) etc.
 */
public abstract class PageConverter {

    // Conversion modes for this page converter.
    public static final int MODE_FULL = 1;
    /**
     * Any mode other than MODE_FULL counts as trial mode.
     */
    public static final int MODE_TRIAL = 2;
    /**
     * This mode also counts as trial, but it loads a different bundled PDF.
     */
    public static final int MODE_OCR_TRIAL = 3;
    /**
     * Cache key for the trial page, so it is built once per document cache.
     */
    private static final String TRIAL_PAGE_KEY = "TrialPage";
    
    /**
     * Read once when the class loads and shared by all converters.
     */
    private static final Options options = DeskModel.getOptions();

    public final RenderJob getContext() {
        return context;
    }

    public final File getOutputFile() {
        return context.getDocument().getFile();
    }

    public final long getFileSize() {
        // Returns the document's fingerprint value.
        return context.getDocument().getFingerprint();
    }

    /**
     * Synchronized to match createSnapshot, so a caller sees the snapshot once it has been
     * published.
     */
    public final synchronized boolean hasSnapshot() {
        return snapshot != null;
    }

    private String profileName;
    private RenderJob context;
    private boolean finished = false;
    private int mode;
    private ConversionParams params;
    private Snapshot snapshot;
    private int pageCount;

    protected PageConverter(RenderJob context, int mode) {
        int docState = context.getDocument().getState();
        // Verify that document is accepted for processing.
        if ((docState == 3) || (docState == 0) ||
                (docState == 4)) {
            this.context = context;
            this.mode = mode;
            // Captured at construction, so later changes to the document's page count are not seen
            // here.
            this.pageCount = context.getDocument().getPageCount();
        } else {
            throw new IllegalStateException(context.getDocument().getStateMessage());
        }
    }

    /**
     * Converts the page with the given index.
     *
     * @param pageIndex 0 based page number, or -2 for the trial page
     */
    public abstract void convertPage(int pageIndex) throws IOException;

    public int getPageCount() {
        return pageCount;
    }

    public String getProfileName() {
        return profileName;
    }

    public void loadProfile(String name, boolean editable, boolean isSnapshotNeeded) {
        profileName = name;
        // Replaces any earlier parameters; the snapshot is built only when requested.
        params = (ConversionParams) ((IProfile) options.getProfile(name)).copy();
        if (isSnapshotNeeded) {
            createSnapshot();
        }
    }

    /**
     * Needs params from loadProfile; notify wakes a single thread waiting on this converter's
     * monitor.
     */
    public synchronized void createSnapshot() {
        context.getDocument().applyParams(params);
        snapshot = params.createSnapshot(DeskModel.getPreviewSettings(getContext().getDocument()));
        notify();
    }

    public final ConversionParams getParams() {
        return params;
    }

    final Snapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Marks this converter as finished.
     */
    public void finish() {
        finished = true;
        Utils.collectGarbage();
    }

    public final boolean isFinished() {
        return finished;
    }

    public final int getMode() {
        return mode;
    }

    public final boolean isTrialMode() {
        return mode != MODE_FULL;
    }
    
    public final boolean isOcrEnabled() {
        return context.getDocument().isEmpty();
    }
    
    /**
     * Trial mode internally converts trial PDF.
     */
    protected PageSequence getTrialDocument() throws IOException {
        PdfDocumentModel doc = getContext().getDocument();
        AttributeStore cache = doc.getCache();
        // Locking the cache means concurrent converters build the trial page only once, and later
        // callers get the cached page.
        synchronized (cache) {
            PageSequence ps = (PageSequence) cache.get(TRIAL_PAGE_KEY);
            if (ps != null) {
                return ps;
            }
            // The resource is chosen by mode: the OCR trial mode takes ocrtrial.pdf and the other
            // modes take trial.pdf.
            InputStream in = getClass().getResourceAsStream(getMode() == MODE_OCR_TRIAL ? "/ocrtrial.pdf" : "/trial.pdf");
            byte[] data = Utils.readAll(in);
            in.close();
            PdfDocumentModel trial = new PdfDocumentModel(data);
            trial.open((PromptRegistry) null);
            
            WorkTask preprocessTask = trial.createPreprocessTask(null, null, null, null, null);
            try {
                // Steps the task until its state reads 1; an exception ends the loop, and the
                // first page is still taken below.
                while (preprocessTask.getState() != 1) {
                    preprocessTask.execute();
                }
            } catch (Exception e) {
            }
            ps = (PageSequence) trial.getPages().get(0);
            cache.put(TRIAL_PAGE_KEY, ps);
            // The trial document is attached to the main document after its first page has been
            // cached.
            doc.addDocument(trial.getDocument());            
            return ps;
        }
    }    
    
    static final GlobalOptions getGlobalOptions() {
        return DeskModel.getGlobalOptions();
    }

    static final Options getOptions() {
        return options;
    }
}
