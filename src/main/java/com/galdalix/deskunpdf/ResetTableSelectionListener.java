/*
 * Unselects the toolbar's table control and then calls refreshTool, so the toolbar reflects the
 * change.
 */
package com.galdalix.deskunpdf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetTableSelectionListener implements ActionListener 
{
    ResetTableSelectionListener( DocumentToolbar t )
    { this.toolbar = t; }

    @Override
    public final void actionPerformed( ActionEvent e ) 
    {
        this.toolbar.table.setSelected( false );
        this.toolbar.refreshTool();
    }
    final DocumentToolbar toolbar;
}
