/*
 * Receives conversion progress; the page argument is -1 except for STATE_PAGE.
 */
package com.galdalix.deskunpdf.modelfacade;

public interface ConversionListener {

    int STATE_PREPARING = 0;
    int STATE_STARTED = 1;
    int STATE_PAGE = 2;
    int STATE_FINISHED = 3;
    
    void onStateChanged(int state, int page);
    
}
