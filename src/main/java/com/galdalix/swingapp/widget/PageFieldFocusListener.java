package com.galdalix.swingapp.widget;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving the page field commits the page typed into it.
 */
class PageFieldFocusListener extends FocusAdapter {
    final PageSelector selector;

    PageFieldFocusListener(PageSelector selector) {
        this.selector = selector;
    }

    @Override
    public final void focusLost(FocusEvent e) {
        selector.commitPageEntry();
    }
}
