/*
 * A DialogHandler that shows nothing but remembers the last status text, so code that sets the
 * status and reads it back still works without a window.
 */
package com.galdalix.deskunpdf.controller.stub;

import com.galdalix.deskunpdf.controller.DialogHandler;

public class NullMessageSink implements DialogHandler {

    /**
     * Null until setStatusText is first called; getStatusText returns it as is.
     */
    private String caption;

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DialogHandler#clearStatus()
     */
    @Override
    public void clearStatus() {
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DialogHandler#getStatusText()
     */
    @Override
    public String getStatusText() {
        return caption;
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DialogHandler#setStatusText(java.lang.String)
     */
    @Override
    public void setStatusText(String s) {
        // Only the latest value is kept, and clearStatus leaves it untouched.
        this.caption = s;
    }

    /**
     * Does nothing, like setBusy below.
     */
    public void refresh() {
        
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DialogHandler#showDialog(java.lang.String, java.lang.String)
     */
    @Override
    public void showDialog(String p1, String p2) {

    }
    
    public void setBusy(boolean b) {
        
    }
    
    /**
     * showDialog never displays anything, so there is nothing to dismiss.
     */
    @Override
    public void dismissDialog() {
        
    }

    /**
     * Override this method to support property handling.
     */
    @Override
    public void putProperty(String key, Object value) {
        
    }
}
