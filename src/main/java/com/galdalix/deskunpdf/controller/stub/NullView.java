/*
 * A MainWindowView that shows no window: the setters and showView ignore their arguments, and
 * isMaximized reports false.
 */
package com.galdalix.deskunpdf.controller.stub;

import com.galdalix.deskunpdf.controller.MainWindowView;

public class NullView implements MainWindowView {

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.MainWindowView#setMaximized(boolean)
     */
    @Override
    public void setMaximized(boolean b) {
        
    }

    public void setVisible(boolean b) {
        
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.MainWindowView#isMaximized()
     */
    @Override
    public boolean isMaximized() {
        // False even after setMaximized(true), since the flag is never stored.
        return false;
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.MainWindowView#showView(int)
     */
    @Override
    public void showView(int id) {
    }

    /**
     * Ignores the index, as setVisible ignores its flag.
     */
    public void setViewIndex(int st) {
    }
}
