/*
 * Invalidates the given preview view without forcing, by calling invalidate(false).
 */
package com.galdalix.deskunpdf;

class PreviewInvalidator implements Runnable
{
    PreviewInvalidator( PreviewView ui )
    { this.view = ui; }

    @Override
    public final void run()
    { this.view.invalidate( false ); }

    final PreviewView view;
}
