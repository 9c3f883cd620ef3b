/*
 * A Refreshable whose refresh does nothing; the method is final, so subclasses cannot add
 * behaviour.
 */
package com.galdalix.deskunpdf.controller.stub;

import com.galdalix.deskunpdf.controller.Refreshable;

public class NullRefreshable implements Refreshable {

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.Refreshable#refresh()
     */
    @Override
    public final void refresh() {
        
    }
}
