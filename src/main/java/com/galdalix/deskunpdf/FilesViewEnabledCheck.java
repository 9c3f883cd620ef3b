/*
 * Validity check whose answer comes only from the controller's isNotStandard, asked anew on each
 * isValid call.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.common.util.Validatable;

class FilesViewEnabledCheck implements Validatable
{
    FilesViewEnabledCheck( FilesView ui, Controller c )
    { 
        this.view = ui;
        this.controller = c;
    }

    @Override
    public final boolean isValid()
    { return this.controller.isNotStandard(); }
    
    final FilesView view;
    final Controller controller;
}
