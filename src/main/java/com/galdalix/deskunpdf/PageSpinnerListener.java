/*
 * Shows the page chosen in the page selector: the selector's value is one-based and showPage takes
 * a zero-based index, so selection 3 shows index 2.
 */
package com.galdalix.deskunpdf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PageSpinnerListener implements ActionListener
{
    PageSpinnerListener( PageSelectorSetup ui ) { this.owner = ui; }

    @Override
    public final void actionPerformed( ActionEvent arg0 )
    {
        this.owner.controller.showPage( this.owner.view.pageSelector.getSelection() - 1 );
    }

    final PageSelectorSetup owner;
    
}
