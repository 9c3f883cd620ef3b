/*
 * Moves the page selector one page past its current selection by calling goToPage with selection +
 * 1.
 */
package com.galdalix.swingapp.widget;

class NextPageRunnable implements Runnable {
    final PageSelector selector;

    NextPageRunnable(final PageSelector $selector) {this.selector = $selector;}

    @Override
    public final void run() {
        this.selector.goToPage(this.selector.selection + 1);
    }
}
