package com.galdalix.scan2pdfimpl;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * A convenience implementation of FileFilter that filters out
 * all files except for those type extensions that it knows about.
 *
 * Extensions are of the type ".foo", which is typically found on
 * Windows and Unix boxes, but not on Macinthosh. Case is ignored.
 *
 * Example - create a new filter that filters out all files
 * but gif and jpg image files:
 *
 *     JFileChooser chooser = new JFileChooser();
 *     ExtensionFileFilter filter = new ExtensionFileFilter(
 *                   new String{"gif", "jpg"}, "JPEG & GIF Images")
 *     chooser.addChoosableFileFilter(filter);
 *     chooser.showOpenDialog(this);
 *
 * @see FileFilter
 */
public class ExtensionFileFilter extends FileFilter {

    private static String TYPE_UNKNOWN_DESCRIPTION = "Type Unknown";
    private static String HIDDEN_FILE_DESCRIPTION = "Hidden File";

    /**
     * Keys are lower-cased extensions without the dot. The values only mark presence.
     */
    private Hashtable extensions = null;
    private String description = null;
    private String fullDescription = null;
    /**
     * When true, which is the default, getDescription appends the extension list even if a
     * description is set.
     */
    private boolean extensionListShown = true;

    /**
     * Creates a file filter. Only directories are accepted
     * until extensions are added.
     *
     * @see #addExtension
     */
    public ExtensionFileFilter() {
        this.extensions = new Hashtable();
    }

    /**
     * Creates a file filter that accepts files with the given extension.
     * Example: new ExtensionFileFilter("jpg");
     *
     * @see #addExtension
     */
    public ExtensionFileFilter(String extension) {
        this(extension, null);
    }

    /**
     * Creates a file filter that accepts the given file type.
     * Example: new ExtensionFileFilter("jpg", "JPEG Image Images");
     *
     * @see #addExtension
     */
    public ExtensionFileFilter(String extension, String description) {
        this();
        // A null extension or description is skipped rather than stored.
        if(extension != null) addExtension(extension);
        if(description != null) setDescription(description);
    }

    /**
     * Creates a file filter from the given string array.
     * Example: new ExtensionFileFilter(String {"gif", "jpg"});
     *
     * @see #addExtension
     */
    public ExtensionFileFilter(String[] filters) {
        this(filters, null);
    }

    /**
     * Creates a file filter from the given string array and description.
     * Example: new ExtensionFileFilter(String {"gif", "jpg"}, "Gif and JPG Images");
     *
     * @see #addExtension
     */
    public ExtensionFileFilter(String[] filters, String description) {
        this();
        // A null array, or a null element passed to addExtension, throws NullPointerException.
        for (int i = 0; i < filters.length; i++) {
            // add filters one by one
            addExtension(filters[i]);
        }
        if(description != null) setDescription(description);
    }

    /**
     * Return true if this file should be shown in the directory pane,
     * false if it shouldn't.
     *
     * Files that begin with "." are ignored.
     *
     * @see #getExtension
     * @see FileFilter#accept
     */
    public boolean accept(File f) {
        if(f != null) {
            // Directories always pass so the user can navigate into them.
            if(f.isDirectory()) {
                return true;
            }
            // The lookup uses the lower-cased extension, so "SCAN.PDF" matches a filter built with
            // "pdf" or "PDF".
            if (getExtension(f) != null && extensions.get(getExtension(f)) != null) {
              return true;
            }
        }
        return false;
    }

    /**
     * Return the extension portion of the file's name .
     *
     * @see #getExtension
     * @see FileFilter#accept
     */
    public String getExtension(File f) {
        if(f != null) {
            String filename = f.getName();
            int i = filename.lastIndexOf('.');
            // A dot at index 0 or at the end yields no extension. ".bashrc" and "file." both give
            // null, while "a.b.JPG" gives "jpg".
            if(i>0 && i<filename.length()-1) {
                return filename.substring(i+1).toLowerCase();
            };
        }
        return null;
    }

    /**
     * Adds a filetype "dot" extension to filter against.
     *
     * For example: the following code will create a filter that filters
     * out all files except those that end in ".jpg" and ".tif":
     *
     *   ExtensionFileFilter filter = new ExtensionFileFilter("jpg");
     *   filter.addExtension("tif");
     */
    public void addExtension(String extension) {
        if(extensions == null) {
            extensions = new Hashtable(5);
        }
        // The key is lower-cased so that matching in accept ignores case.
        extensions.put(extension.toLowerCase(), this);
        // Clears the cached text so the next getDescription rebuilds it with this extension.
        fullDescription = null;
    }


    /**
     * Returns the human readable description of this filter. For
     * example: "ExtensionFileFilter Image Files (*.jpg, *.gif)"
     *
     * @see setDescription
     * @see setExtensionListShown
     * @see FileFilter#getDescription
     */
    public String getDescription() {
        // The result is cached until an extension, the description or the list flag changes. Each
        // of those setters clears the cache.
        if(fullDescription == null) {
            // The extension list appears when there is no description, or when showing it is
            // enabled.
            if(description == null || isExtensionListShown()) {
                fullDescription = description==null ? "(" : description + " (";
                // build the description from the extension list
                Enumeration extensions = this.extensions.keys();
                if(extensions.hasMoreElements()) {
                    fullDescription += "." + (String) extensions.nextElement();
                    while (extensions.hasMoreElements()) {
                        fullDescription += ", ." + (String) extensions.nextElement();
                    }
                }
                fullDescription += ")";
            } else {
                fullDescription = description;
            }
        }
        return fullDescription;
    }

    /**
     * Sets the human readable description of this filter. For
     * example: filter.setDescription("Gif and JPG Images");
     *
     * @see setDescription
     * @see setExtensionListShown
     * @see FileFilter#getDescription
     */
    public void setDescription(String description) {
        this.description = description;
        // Cleared so the new description takes effect on the next call.
        fullDescription = null;
    }

    /**
     * Determines whether the extension list (.jpg, .gif, etc) should
     * show up in the human readable description.
     *
     * Only relevent if a description was provided in the constructor
     * or using setDescription();
     *
     * @see getDescription
     * @see setDescription
     * @see isExtensionListShown
     */
     public void setExtensionListShown(boolean b) {
         extensionListShown = b;
         // Cleared so the next getDescription applies the new setting.
         fullDescription = null;
     }

     /**
      * Returns whether the extension list (.jpg, .gif, etc) should
      * show up in the human readable description.
      *
      * Only relevent if a description was provided in the constructor
      * of using setDescription();
      *
      * @see getDescription
      * @see setDescription
      * @see setExtensionListShown
      */
     public boolean isExtensionListShown() {
         return extensionListShown;
     }
}
