/*
 * Keeps the task host given to its constructor and two item lists of its own, and returns them
 * from the getters, while requests to run work or to set a callback are dropped. Nothing here adds
 * items to the two lists, so callers see only what they put in themselves.
 */
package com.galdalix.deskunpdf.controller.stub;

import com.galdalix.deskunpdf.controller.CompletionCallback;
import com.galdalix.deskunpdf.controller.ConversionPanel;
import com.galdalix.items.ItemListModel;
import com.galdalix.items.ItemModel;
import com.galdalix.progress.ConvertibleDocument;
import com.galdalix.progress.TaskHost;

/**
 * Does nothing, swallows everything.
 */
public class NullConversionPanel implements ConversionPanel {

    private TaskHost progressPanel;
    /**
     * Created once per instance; getConvertedFiles and getConvertingFiles return these same
     * objects on every call.
     */
    private ItemListModel convertedFiles = new ItemListModel();
    private ItemListModel convertingFiles = new ItemListModel();

    public NullConversionPanel(TaskHost progressPanel) {
        // Stored as given, null included, and handed back unchanged by getProgressPanel.
        this.progressPanel = progressPanel;
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.ConversionPanel#getConvertedFiles()
     */
    @Override
    public ItemModel getConvertedFiles() {
        return convertedFiles;
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.ConversionPanel#getConvertingFiles()
     */
    @Override
    public ItemModel getConvertingFiles() {
        return convertingFiles;
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.ConversionPanel#getProgressPanel()
     */
    @Override
    public TaskHost getProgressPanel() {
        return progressPanel;
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.ConversionPanel#runWorkModal(com.galdalix.progress.ConvertibleDocument, int, java.lang.String, boolean)
     */
    @Override
    public void runWorkModal(ConvertibleDocument job, int state,
                                             final String fail, boolean showProgress) {
        
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.ConversionPanel#setCallback(com.galdalix.deskunpdf.controller.CompletionCallback)
     */
    @Override
    public void setCallback(CompletionCallback callback) {
       
    }
}
