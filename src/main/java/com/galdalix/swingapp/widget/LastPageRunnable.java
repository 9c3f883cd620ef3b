/*
 * Jumps the page selector to its last page by passing its max field to goToPage.
 */
package com.galdalix.swingapp.widget;

class LastPageRunnable implements Runnable {
    final PageSelector selector;

    LastPageRunnable(final PageSelector $selector) {this.selector = $selector;}

    @Override
    public final void run() {
        this.selector.goToPage(this.selector.max);
    }
}
