/*
 * Declares the platform services the Swing front end relies on: image loading, scaling,
 * compression and saving, a file selector for a window, opening files externally and reading
 * resource text. The implementation is resolved once through AppSettings from a settings key and a
 * default class name, and shared through instance.
 */
package com.galdalix.swingapp.app;

import com.galdalix.common.util.AppSettings;
import com.galdalix.controller.FileChooser;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

public interface NativeServices
{
    static final int NO_ERROR_CODE = 0;
    static final int WARNING_CODE = 1;

    NativeServices instance = (NativeServices) AppSettings.getInstance()
        .instantiate("app.swingapp.nativeservices", "com.galdalix.swingappimpl.NativeServicesImpl");

    void init();

    public void saveImageToFile(File file1, BufferedImage image);

    public void saveImageToPath(String path, BufferedImage image);

    public byte[] resizeImageToPng(BufferedImage image);

    public BufferedImage loadScaledImage(String file1, int width, int height, int type);

    public BufferedImage loadImage(String file1);

    public BufferedImage scaleImage(BufferedImage image, int width, int height, int type);

    public BufferedImage compressImage(BufferedImage image, float ratio, int flags);

    public FileChooser createFileSelector(Window window);

    public void openExternal(String filename);

    public String readResourceText(String string);


}
