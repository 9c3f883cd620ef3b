/*
 * Filename filter that accepts names ending in a dot plus the given extension, case-sensitively:
 * for "pdf", "a.pdf" passes and "a.PDF" does not.
 */
package com.galdalix.swingapp.app;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter
    implements FilenameFilter
{
    private String extension;
    final FileDialogBase owner;


    public ExtensionFilter(FileDialogBase owner, String extension)
    {
        this.owner = owner;
        this.extension = "." + extension;
    }

    @Override
    public boolean accept(File file, String name)
    {
        return name.endsWith(extension);
    }
}
