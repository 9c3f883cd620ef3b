/*
 * Shows one document and title on every tab of the tabbed view, not only the selected one. Each
 * tab component must be a PromptDisplayer or the cast throws.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.common.app.PromptDisplayer;

class TabDocumentsShower implements Runnable
{
    TabDocumentsShower( TabbedDocumentsView ui, Credentials2 doc, String f )
    {
        this.view = ui;
        this.document = doc;
        this.title = f;
    }

    @Override
    public final void run()
    {
        // The tab count is read on each pass, so the loop covers the tabs present while it runs.
        for ( int i = 0; i < this.view.tabFolder.getTabCount(); i++ )
        {
            PromptDisplayer shower = (PromptDisplayer)this.view.tabFolder.getComponentAt( i );
            shower.show( this.document, this.title );
        }
    }

    final TabbedDocumentsView view;
    final Credentials2 document;
    final String title;
}
