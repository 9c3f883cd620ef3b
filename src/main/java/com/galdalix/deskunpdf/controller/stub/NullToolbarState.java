/*
 * A DocumentToolbar that keeps no state: a tool passed to setSelectedTool is discarded, and
 * getSelectedTool returns 0 every time.
 */
package com.galdalix.deskunpdf.controller.stub;

import com.galdalix.deskunpdf.controller.DocumentToolbar;

public class NullToolbarState implements DocumentToolbar {

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DocumentToolbar#setSelectedTool(int)
     */
    @Override
    public final void setSelectedTool(int selectedIndex) {
        
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DocumentToolbar#getSelectedTool()
     */
    @Override
    public final int getSelectedTool() {
        // Always 0, whatever was last passed to setSelectedTool.
        return 0;
    }

}
