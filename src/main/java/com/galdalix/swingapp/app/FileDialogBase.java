/*
 * Shows file pickers and returns the chosen files, or hands every request to a supplied
 * FileChooser when one is given. When there is no delegate, the open/save requests go through
 * showFileDialog. It cleans up the extension list and picks a filter title, then shows either an
 * AWT FileDialog or the shared Swing multi-select chooser, depending on what OSNative.getOS()
 * reports. The two JFileChooser instances are static, so every instance shares their filter and
 * selection mode. Those settings carry over from one call to the next.
 */
package com.galdalix.swingapp.app;

import com.galdalix.common.os.OSNative;
import com.galdalix.controller.FileChooser;
import com.galdalix.java6compat.Java6Compat;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileDialogBase
    implements FileChooser
{
    /**
     * Parent for the Swing dialogs; it may be null, in which case JFileChooser uses a default
     * frame.
     */
    private Window owner;
    /**
     * Delegate that, when non-null, answers all three choose methods instead of the built-in
     * dialogs.
     */
    private FileChooser fileSelector;
    /**
     * Shared across all instances; the static block below turns on multi-selection before any
     * dialog is shown.
     */
    private static final JFileChooser multiFileChooser = new JFileChooser();
    private static final JFileChooser singleFileChooser;

    public FileDialogBase(Window owner, FileChooser fileSelector)
    {
        this.owner = owner;
        this.fileSelector = fileSelector;
    }

    @Override
    public final File[] chooseFiles(String[] exts)
    {
        if (fileSelector != null)
        {
            return fileSelector.chooseFiles(exts);
        }
        else
        {
            return showFileDialog(exts, false);
        }
    }

    @Override
    public final File chooseFile(String[] exts)
    {
        if (fileSelector != null)
        {
            return fileSelector.chooseFile(exts);
        }

        // An empty array comes back when the dialog is cancelled, so this returns null in that
        // case and otherwise the first selected file.
        File files[] = showFileDialog(exts, true);
        return ((files.length == 0) ? null : files[0]);
    }

    @Override
    public final File chooseSaveFile(String filename, String type)
    {
        if (fileSelector != null)
        {
            return fileSelector.chooseSaveFile(filename, type);
        }

        // Directory-only mode, started in the directory named by type; the result is the picked
        // directory or null on cancel.
        singleFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        singleFileChooser.setCurrentDirectory(new File(type));
        if (singleFileChooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION)
        {
            return singleFileChooser.getSelectedFile();
        }
        else
        {
            return null;
        }
    }

    private File[] showFileDialog(String[] exts, boolean isSave)
    {
        // Copied into a resizable list so entries can be replaced in place; exts must not be null
        // or hold null entries, or startsWith throws.
        List validExts = new ArrayList(Arrays.asList(exts));
        for (int i = 0; i < validExts.size(); i++)
        {
            String ext = (String) validExts.get(i);
            // Strips a leading "*." or "." so "*.jpg" and ".jpg" both become "jpg"; "png" stays
            // unchanged.
            if (ext.startsWith("*."))
            {
                ext = ext.substring(2);
                validExts.set(i, ext);
            }
            else
            if (ext.startsWith("."))
            {
                ext = ext.substring(1);
                validExts.set(i, ext);
            }
        }

        FileFilter filter = null;
        String title = "Files";
        // If both "jpg" and "pdf" are present, the image title wins because it is tested first.
        if (validExts.contains("jpg"))
        {
            title = "Image Files (*.jpg, *.jpeg, *.tif, *.gif, *.png, *.bmp)";
        }
        else
        if (validExts.contains("pdf"))
        {
            title = "PDF Files (*.pdf)";
        }

        // This platform uses the native AWT dialog instead of the Swing chooser
        if (OSNative.getOS() == 2)
        {
            Frame frame = new Frame();
            FileDialog dialog = new FileDialog(frame);
            if (isSave)
            {
                dialog.setTitle("Save");
                dialog.setMode(FileDialog.SAVE);
            }
            else
            {
                dialog.setTitle("Open");
                dialog.setMode(FileDialog.LOAD);
            }
            if (validExts.contains("jpg"))
            {
                dialog.setTitle(dialog.getTitle() + " Image");
                dialog.setFilenameFilter(new ImageFileFilter(this, ""));
            }
            else
            {
                dialog.setTitle(dialog.getTitle() + " PDF");
                dialog.setFilenameFilter(new ExtensionFilter(this, "pdf"));
            }
            dialog.getFilenameFilter();
            dialog.show();
            File outFiles[] = new File[1];
            // A cancelled AWT dialog leaves no directory or file, so the isFile check below turns
            // that, or any path that isn't an existing file, into an empty array.
            outFiles[0] = new File(dialog.getDirectory() + "/" + dialog.getFile());
            frame.dispose();
            if (!outFiles[0].isFile())
            {
                return new File[0];
            }
            return outFiles;
        }

        // The normalised extensions, without dots, become the filter that the shared chooser keeps
        // until the next call replaces it.
        filter = Java6Compat.createFilter(title, (String[]) validExts.toArray(new String[0]));
        multiFileChooser.setFileFilter(filter);
        int state;

        if (isSave)
        {
            state = multiFileChooser.showSaveDialog(owner);
        }
        else
        {
            state = multiFileChooser.showOpenDialog(owner);
        }
        // Cancel or error yields an empty array rather than null, which chooseFile relies on.
        if (state != JFileChooser.APPROVE_OPTION)
        {
            return new File[0];
        }
        else
        {
            return multiFileChooser.getSelectedFiles();
        }
    }

    static
    {
        multiFileChooser.setMultiSelectionEnabled(true);
        multiFileChooser.updateUI();

        singleFileChooser = new JFileChooser();
        singleFileChooser.updateUI();
    }
}
