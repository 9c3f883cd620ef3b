package com.galdalix.dialog;

import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.Utils;
import com.galdalix.controller.FileChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeFileChooser implements FileChooser {

    private static final int OPEN_MODE = 1;
    private static final int SAVE_MODE = 2;

    private static String lastOpenDir;
    private static String lastSaveDir;

    @Override
    public final File[] chooseFiles(String[] extensions) {
        return showDialog(OPEN_MODE, extensions);
    }

    @Override
    public final File chooseFile(String[] extensions) {
        File[] candidates = showDialog(SAVE_MODE, extensions);
        if(candidates != null && candidates.length != 0) {
            return candidates[0];
        } else {
            return null;
        }
    }

    @Override
    public final File chooseSaveFile(String title, String dir) {
            String path = OSNative.chooseDirectory(null, title, dir);
            return new File(path);
    }

    private File[] showDialog(int type, String[] extensions) {
        String extensionText = null;
        String singleExt = null;
        List exts = new ArrayList(Arrays.asList(extensions));
        for(int i = 0; i < exts.size(); i++) {
            String ext = (String)exts.get(i);
            if(ext.startsWith("*.")) {
                exts.set(i, ext.substring(2));
            } else
            if(ext.startsWith(".")) {
                exts.set(i, ext.substring(1));
            }
        }

        // Lists containing jpg or pdf are handled as a whole.
        if(exts.contains("jpg")) {
            extensionText = "Image Files (*.jpg, *.jpeg, *.tif, *.gif, *.png, *.bmp)\0*.jpg;*.jpeg;*.tif;*.gif;*.png;*.bmp\0\0";
            singleExt = "jpg";
        } else
        if(exts.contains("pdf")) {
            extensionText = "PDF Files (*.pdf)\0*.pdf\0\0";
            singleExt = "pdf";
        // Otherwise collect every extension in upper and lower case; the first one is the default.
        } else {
            StringBuilder extensionBuffer = new StringBuilder();
            for(int i = 0; i < exts.size(); i++) {
                String ext = (String)exts.get(i);
                extensionBuffer.append(ext.toUpperCase());
                extensionBuffer.append(" Files (*.");
                extensionBuffer.append(ext.toLowerCase());
                extensionBuffer.append(")\0*.");
                extensionBuffer.append(ext.toLowerCase());
                extensionBuffer.append("\0");
            }
            extensionBuffer.append("\0");
            extensionText = extensionBuffer.toString();
            singleExt = ((String)exts.get(0)).toLowerCase();
        }
        String singleFileChosen = null;

        String fullName = null;
        if(type == (OPEN_MODE)) {
            fullName = OSNative.chooseFiles(null, lastOpenDir, extensionText, singleExt);
        } else {
            fullName = OSNative.saveAs(null, lastSaveDir, extensionText, singleExt);
        }

        if(Utils.isEmpty(fullName)) {
            return new File[0];
        }

        String[] tokens = fullName.split("\0");
        fullName = null;
        File[] fileNames;

        // A single token is a full path; otherwise the first token is the folder and the rest are file names.
        if(tokens.length == 1) {
            fileNames = new File[]{new File(tokens[0])};
        } else {
            List files = new ArrayList();
            for(int i = 1; i < tokens.length; i++) {
                File f = new File(tokens[0], tokens[i]);
                files.add(f);
            }
            fileNames = (File[])files.toArray(new File[0]);
        }

        if(fileNames.length > 0) {
            if(type == (OPEN_MODE)) {
                lastOpenDir = fileNames[0].getParentFile().getAbsolutePath();
            } else {
                lastSaveDir = fileNames[0].getParentFile().getAbsolutePath();
            }
            return fileNames;
        } else {
            return new File[0];
        }
    }

}
