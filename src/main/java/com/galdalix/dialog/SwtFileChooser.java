package com.galdalix.dialog;

import com.galdalix.common.util.Utils;
import com.galdalix.controller.FileChooser;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SwtFileChooser implements FileChooser {

    private Shell shell;

    private FileDialog openDialog;
    private FileDialog saveDialog;
    private DirectoryDialog folderDialog;

    public SwtFileChooser(Shell shell) {
        if(shell == null) {
            shell = new Shell(Display.getDefault());
        }
        openDialog = new FileDialog(shell, SWT.OPEN|SWT.MULTI);
        saveDialog = new FileDialog(shell, SWT.SAVE);
        folderDialog = new DirectoryDialog(shell);  
    }

    public SwtFileChooser() {
        Shell shell = new Shell(Display.getDefault());
        openDialog = new FileDialog(shell, SWT.OPEN|SWT.MULTI);
        saveDialog = new FileDialog(shell, SWT.SAVE);
        folderDialog = new DirectoryDialog(shell);  
    }

    @Override
    public final File[] chooseFiles(String[] extensions) {
        return runDialog(openDialog, extensions);
    }

    @Override
    public final File chooseFile(String[] extensions) {
        File[] candidates = runDialog(saveDialog, extensions);
        return candidates.length == 0 ? null : candidates[0];
    }

    @Override
    public final File chooseSaveFile(String title, String dir) {
        if(title != null) {
            folderDialog.setMessage(title);
        }
        if(!Utils.isBlank(dir)) {
            folderDialog.setFilterPath(dir);
        }
        String string = folderDialog.open();
        if(string != null) {
            File file = new File(string);
            return file;
        } else {
            return null;
        }
    }

    private File[] runDialog(FileDialog dialog, String[] extensions) {
        if(extensions != null) {
            dialog.setFilterExtensions(extensions);
        } 
        dialog.open();
        String[] fileNames = dialog.getFileNames();
        File[] files = new File[fileNames.length];
        for(int i = 0; i < fileNames.length; i++) {
            files[i] = new File(dialog.getFilterPath() + "/" + fileNames[i]);
        }   
        return files;
    }
}
