/*
 * Runs the tesseract command-line program once for each file in a directory and writes hOCR output
 * beside each input under the file's name minus its extension. recognize stores the directory and
 * language in static fields, then calls runTesseract. If runTesseract returns a non-empty string,
 * recognize turns it into a DDException with code 5. runTesseract finds the executable through
 * FileUtils.findLibraryFile and lists the directory. For each entry it notifies the listener,
 * starts a process and waits for it to exit before moving to the next entry.
 */
package com.galdalix.free.ocr;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.FileUtils;
import com.galdalix.common.util.Utils;

import java.io.File;
import java.util.Map;

public class GaldalixOCR {

    private static final String EMPTY = "";
    private static String lastOutput;
    private static String tempDir, language;

    /**
     * Synchronized on the class, so concurrent callers run their OCR batches one after another and
     * do not interleave writes to the static fields.
     */
    public static synchronized void recognize(int filesType, String dirPath, String lang, int start, int end, OcrPageListener listener) {
        language = lang;
        tempDir = dirPath;
        // The empty output path is passed through. A missing executable comes back as a message,
        // while an unreadable directory throws from inside runTesseract instead.
        String error = runTesseract(filesType, dirPath, EMPTY, lang, start, end, listener);
        if (!Utils.isEmpty(error)) {
            throw new DDException(5, error);
        }
    }

    public static native void prepareImage(String inputImgPath, int threshold);

    private static String runTesseract(int type, String inputPath, String outputPath, String lang, int start, int end, OcrPageListener listener) {
        String tesseract = "tesseract";
        String slash = "/";
        boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows ");
        if (isWindows) {
            tesseract = tesseract + ".exe";
            slash = "\\";
        }
        // When the executable cannot be found, an error string is returned rather than thrown, and
        // recognize converts it to DDException code 5.
        File file = FileUtils.findLibraryFile(tesseract);
        if (file == null) {
            return "OCR executable not found.";
        }
        if (file != null && OSNative.getOS() == 1) {
            tesseract = file.getAbsolutePath();
        }
        else if (file != null) {
            tesseract = file.getAbsolutePath();
        }

        File inputFolder = new File(inputPath);
        // File.list returns null when the path is not a directory or cannot be read, which is
        // turned into an immediate exception.
        String[] inputFiles = inputFolder.list();
        if (inputFiles == null) {
            throw new DDException(5, "OCR Temp directory not readable.");
        }

        for (int i = 0; i < inputFiles.length; ++i) {
            String inputFileName = inputFiles[i];
            int dot = inputFiles[i].lastIndexOf('.');
            // Strips the last extension to form tesseract's output base name; for example
            // "scan.01.png" becomes "scan.01", and a name with no dot is used unchanged.
            String fileName = dot < 0 ? inputFiles[i] : inputFiles[i].substring(0, dot);
            // The listener receives the index in the directory listing before that file is
            // processed; File.list guarantees no particular order.
            listener.onPage(i);
            try {
                File exePath = new File(file.getParent());
                Process p;
                // Outside OS code 1, ProcessBuilder sets TESSDATA_PREFIX and DYLD_LIBRARY_PATH to
                // the executable's folder and runs from that folder. Under code 1, the options
                // come before the input and output paths. Both branches request page segmentation
                // mode 3 and hocr output.
                if (OSNative.getOS() != 1) {
                    ProcessBuilder pb = new ProcessBuilder(tesseract, inputPath + slash + inputFileName, inputPath + slash + fileName, "-l", lang, "--psm", "3", "hocr");
                    Map<String, String> env = pb.environment();
                    env.put("TESSDATA_PREFIX", file.getParent() + slash);
                    env.put("DYLD_LIBRARY_PATH", exePath.getAbsolutePath());
                    pb.directory(exePath);
                    p = pb.start();
                }
                else {
                    String[] command = {tesseract, "-l", lang, "--psm", "3", inputPath + slash + inputFileName, inputPath + slash + fileName, "hocr"};
                    p = Runtime.getRuntime().exec(command, null, exePath);
                }
                // Blocking here keeps one tesseract process running at a time, so listener
                // callbacks match the file actually being processed.
                p.waitFor();
            }
            catch (Throwable t) {
                // A failure on one file is printed and the loop continues with the next, so the
                // method still returns the empty string.
                t.printStackTrace();
            }
        }
        return EMPTY;
    }

}
