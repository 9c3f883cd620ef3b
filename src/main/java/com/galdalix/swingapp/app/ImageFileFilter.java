/*
 * Accepts names whose whole text ends in one of seven lowercase image extensions: "a.jpeg" passes,
 * while "a.JPG" and "a.png.txt" do not; str is ignored.
 */
package com.galdalix.swingapp.app;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

class ImageFileFilter
    implements FilenameFilter
{
    final FileDialogBase owner;

    public ImageFileFilter(FileDialogBase owner, String str)
    {
        this.owner = owner;
    }

    @Override
    public boolean accept(File file, String name)
    {
        return Pattern.matches(".*\\.(jpg|jpeg|gif|tif|tiff|png|bmp)", name);
    }
}
