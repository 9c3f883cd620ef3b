/*
 * Runnable that moves the page selector to the page before its current selection, through
 * goToPage.
 */
package com.galdalix.swingapp.widget;

class SelectPreviousPageTask implements Runnable {
    final PageSelector selector;

    SelectPreviousPageTask(final PageSelector $selector) {this.selector = $selector;}

    @Override
    public final void run() {
        this.selector.goToPage(this.selector.selection - 1);
    }
}
