/*
 * Calls Swing and AWT methods by name through reflection so this code links against runtimes where
 * those methods are missing, and supplies a fallback when a call fails. Failed tab-component and
 * dialog-icon calls are silently ignored. A failed setIconImages falls back to setting the first
 * image. Failed Desktop open or browse calls go to launch, which starts the target through SWT's
 * Program.
 */
package com.galdalix.java6compat;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

import org.eclipse.swt.program.Program;

public class Java6Compat {

    private Java6Compat() {
    }

    /**
     * Holds the same key string that Swing's Action.SELECTED_KEY uses, so it can be used as an
     * action property key.
     */
    public static final String SELECTED_KEY = "SwingSelectedKey";

    /**
     * Any failure to find or invoke the method returns -1, the same value as "component not
     * present".
     */
    public static int indexOfTabComponent(JTabbedPane tabPane, JComponent component) {
        try {
            Method m = tabPane.getClass().getMethod("indexOfTabComponent", Component.class);
            return (Integer) m.invoke(tabPane, component);
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * The int is passed to setTabComponentAt as the tab index. Any reflection failure leaves the
     * tab as it was, without reporting an error.
     */
    public static void setTabComponentAt(JTabbedPane tabPane, int tabPlacement, JComponent component) {
        try {
            Method m = tabPane.getClass().getMethod("setTabComponentAt", int.class, Component.class);
            m.invoke(tabPane, tabPlacement, component);
        }
        catch (Exception e) {
        }
    }

    public static void setIcon(JDialog dialog, Image image) {
        try {
            // The method is looked up on the dialog's runtime class, so a dialog class that lacks
            // a public setIconImage simply keeps its current icon.
            Method m = dialog.getClass().getMethod("setIconImage", Image.class);
            m.invoke(dialog, image);
        }
        catch (Exception e) {
        }
    }

    public static void setIconImages(JFrame frame, List images) {
        try {
            Method m = frame.getClass().getMethod("setIconImages", List.class);
            m.invoke(frame, images);
        }
        catch (Exception e) {
            // The fallback uses only the first image. An empty list makes get(0) throw, and an
            // element that is not an Image fails the cast.
            frame.setIconImage((Image) images.get(0));
        }
    }

    public static void open(File file) {
        try {
            // Desktop is loaded by name. Any exception here, including a missing class or an
            // unsupported action, falls back to launch with the file's absolute path.
            Class clazz = Class.forName("java.awt.Desktop");
            Method m = clazz.getMethod("getDesktop", (Class[]) null);
            Object instance = m.invoke(null, (Object[]) null);
            m = clazz.getMethod("open", File.class);
            m.invoke(instance, file);
        }
        catch (Exception e) {
            launch(file.getAbsolutePath());
        }
    }

    public static void browse(URI uri) {
        try {
            // Follows the same reflective Desktop path as open; on failure the URI's string form
            // is handed to launch.
            Class clazz = Class.forName("java.awt.Desktop");
            Method m = clazz.getMethod("getDesktop", (Class[]) null);
            Object instance = m.invoke(null, (Object[]) null);
            m = clazz.getMethod("browse", URI.class);
            m.invoke(instance, uri);
        }
        catch (Exception e) {
            launch(uri.toString());
        }
    }

    /**
     * The extensions array is kept by reference, not copied. Directories are always accepted so
     * the chooser can still navigate.
     */
    public static FileFilter createFilter(String _description, final String[] _extensions) {
        return new FileFilter() {

            private String description = _description;
            private String[] extensions = _extensions;

            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String fileName = f.getName();
                for (int i = 0; i < extensions.length; ++i) {
                    // Matching is a case-sensitive suffix test, so ".pdf" accepts "a.pdf" but not
                    // "a.PDF", and an entry without a dot such as "pdf" also matches "xpdf".
                    if (fileName.endsWith(extensions[i])) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String getDescription() {
                return description;
            }
        };
    }

    /**
     * Looks up the program registered for the text after the last dot and runs it with the full
     * string; for example "/tmp/report.pdf" looks up ".pdf". With no dot, or with no associated
     * program, it falls back to Program.launch on the whole string.
     */
    public static synchronized void launch(String program) {
        boolean failure = true;
        int index = program.lastIndexOf(".");
        if (index != -1) {
            String trimmedName = program.substring(index);
            Program swtProgram = Program.findProgram(trimmedName);
            if (swtProgram != null) {
                swtProgram.execute(program);
                failure = false;
            }
        }
        if (failure) {
            Program.launch(program);
        }
    }

}
