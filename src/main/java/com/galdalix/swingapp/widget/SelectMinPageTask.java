/*
 * Runnable that sends the page selector to its lowest page, its min field.
 */
package com.galdalix.swingapp.widget;

class SelectMinPageTask implements Runnable {
    final PageSelector selector;

    SelectMinPageTask(final PageSelector $selector) {this.selector = $selector;}

    @Override
    public final void run() {
        this.selector.goToPage(this.selector.min);
    }
}
