/*
 * Unselects the toolbar's margins control and then calls refreshTool, so the toolbar's tool
 * reflects the cleared selection.
 */
package com.galdalix.deskunpdf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetMarginsSelectionListener implements ActionListener
{
    ResetMarginsSelectionListener( DocumentToolbar t )
    { this.toolbar = t; }

    @Override
    public final void actionPerformed( ActionEvent e ) 
    {
        this.toolbar.margins.setSelected( false );
        this.toolbar.refreshTool();
    }
    final DocumentToolbar toolbar;
}
