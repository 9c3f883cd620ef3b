/*
 * Controller's view of status text, a single dialog and a keyed property store, which
 * SelectionRefreshTask clears by putting null.
 */
package com.galdalix.deskunpdf.controller;

public interface DialogHandler {

    public String getStatusText();
    
    public void setStatusText(String message);
    
    public void clearStatus();

    public void showDialog(String title, String message);
    
    public void dismissDialog();
    
    public void putProperty(String key, Object selection);
}
