package com.galdalix.controller.filename;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Hooks the application menu (Quit, About, Preferences) and the system's "open file" requests to
 * methods of a target object. Where the desktop does not offer such a hook, as on systems without
 * an application menu, registering does nothing.
 */
public class FilenameCallbackBase {

    /**
     * The target method takes no arguments and ends the application itself, so the system's own
     * quit is cancelled.
     */
    public static void registerExit(final Object target, final Method method) {
        Desktop desktop = getDesktop(Desktop.Action.APP_QUIT_HANDLER);
        if (desktop == null) {
            return;
        }
        desktop.setQuitHandler(new QuitHandler() {
            @Override
            public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
                invoke(target, method, null);
                response.cancelQuit();
            }
        });
    }

    public static void registerAbout(final Object target, final Method method) {
        Desktop desktop = getDesktop(Desktop.Action.APP_ABOUT);
        if (desktop == null) {
            return;
        }
        desktop.setAboutHandler(new AboutHandler() {
            @Override
            public void handleAbout(AboutEvent e) {
                invoke(target, method, null);
            }
        });
    }

    public static void registerPreferences(final Object target, final Method method) {
        Desktop desktop = getDesktop(Desktop.Action.APP_PREFERENCES);
        if (desktop == null) {
            return;
        }
        desktop.setPreferencesHandler(new PreferencesHandler() {
            @Override
            public void handlePreferences(PreferencesEvent e) {
                invoke(target, method, null);
            }
        });
    }

    /**
     * The target method takes the absolute path of a file; it is called once per file.
     */
    public static void registerOpen(final Object target, final Method method) {
        Desktop desktop = getDesktop(Desktop.Action.APP_OPEN_FILE);
        if (desktop == null) {
            return;
        }
        desktop.setOpenFileHandler(new OpenFilesHandler() {
            @Override
            public void openFiles(OpenFilesEvent e) {
                for (Iterator it = e.getFiles().iterator(); it.hasNext();) {
                    invoke(target, method, new Object[] { ((File) it.next()).getAbsolutePath() });
                }
            }
        });
    }

    private static Desktop getDesktop(Desktop.Action action) {
        if (!Desktop.isDesktopSupported()) {
            return null;
        }
        Desktop desktop = Desktop.getDesktop();
        return desktop.isSupported(action) ? desktop : null;
    }

    private static void invoke(Object target, Method method, Object[] args) {
        try {
            method.invoke(target, args);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
