/*
 * Transfer handler for the window's content pane that accepts only drops carrying a Java file
 * list. importData turns each File into its absolute path and passes them to window.open, the same
 * entry used for command-line and second-launch files; if the data cannot be read as a file list
 * or the read fails, it returns false and opens nothing.
 */
package com.galdalix.swingapp.app;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

class MyTransferHandler extends TransferHandler
{
    final ApplicationWindowBase window;

    MyTransferHandler(ApplicationWindowBase window)
    {
        this.window = window;
    }

    @Override
    public final boolean canImport(JComponent comp, DataFlavor[] transferFlavors)
    {
        return Arrays.asList(transferFlavors).contains(DataFlavor.javaFileListFlavor);
    }

    @Override
    public final boolean importData(JComponent comp, Transferable transferable)
    {
        try
        {
            List files = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            String[] args = new String[files.size()];
            for (int i = 0; i < files.size(); i++)
            {
                File file = (File) files.get(i);
                args[i] = file.getAbsolutePath();
            }
            window.open(args);
            return true;
        } catch (UnsupportedFlavorException ex)
        {
            return false;
        } catch (IOException ex)
        {
            return false;
        }

    }

}
