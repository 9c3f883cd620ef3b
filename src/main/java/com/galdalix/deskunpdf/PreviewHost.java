/*
 * Callbacks a preview component uses to reach its host: redraw the preview, invalidate thumbnails,
 * record whether an image was painted, and get the controller and actions.
 */
package com.galdalix.deskunpdf;

import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.swingapp.action.Actions;

public interface PreviewHost
{
    void refreshPreview();
    void invalidateThumbnails( boolean force );
    void setImagePainted( boolean isImageAvailable );
    
    Controller getController();
    Actions getActions();
}
