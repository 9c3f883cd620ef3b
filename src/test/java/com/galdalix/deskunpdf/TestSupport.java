package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.common.app.Prompt;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptFactory;
import com.galdalix.common.os.OSAppPreferences;
import com.galdalix.controller.IActions;
import com.galdalix.controller.Invocable;
import com.galdalix.controller.StartupInvocable;
import com.galdalix.controller.Ui;
import com.galdalix.deskunpdf.controller.ControllerComponents;
import com.galdalix.deskunpdf.controller.ConversionPanel;
import com.galdalix.deskunpdf.controller.ConversionStatusListener;
import com.galdalix.deskunpdf.controller.DialogHandler;
import com.galdalix.deskunpdf.controller.DocumentListener2;
import com.galdalix.deskunpdf.controller.DocumentToolbar;
import com.galdalix.deskunpdf.controller.DocumentView;
import com.galdalix.deskunpdf.controller.GlobalOptionsModifier;
import com.galdalix.deskunpdf.controller.IOCROptionsDialog;
import com.galdalix.deskunpdf.controller.MainWindowView;
import com.galdalix.deskunpdf.controller.Refreshable;
import com.galdalix.deskunpdf.controller.SettingsStore;
import com.galdalix.deskunpdf.controller.ShutdownHook;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.items.ItemModel;
import com.galdalix.progress.ProgressIndicator;
import com.galdalix.progress.TaskHost;
import com.galdalix.progress.TaskListener;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the program's settings the way Main does (debug plaintext settings, data folder under a
 * temporary home) and hands the controller recording stand-ins for the window's parts.
 */
public final class TestSupport {

    private static File home;

    /** Sets a temporary home (once per JVM) and runs Main's static start-up. */
    public static synchronized void init() throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("deskunpdf-home").toFile();
            System.setProperty("user.home", home.getPath());
            System.setProperty("isDebug", "true");
            Class.forName(Main.class.getName());
            // The licence was agreed to at an earlier windowed start (Controller.firstRunCheck).
            OSAppPreferences.set("FirstRun", "true");
        }
    }

    /** The file DeskModel keeps its settings ("settingsFile") or profiles ("profilesFile") in. */
    public static File dataFile(String field) throws Exception {
        Field f = DeskModel.class.getDeclaredField(field);
        f.setAccessible(true);
        return (File) f.get(null);
    }

    /** Calls made on the stand-ins, as "method arg0 arg1 ...". */
    public final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<String>());

    /** Answers by method name; a Runnable argument of submit/post is run at once. */
    public final Map<String, Object> answers = new HashMap<String, Object>();

    private final Map<java.lang.reflect.Method, Object> parts = new HashMap<java.lang.reflect.Method, Object>();

    /** A stand-in for the interface: records calls; answers from {@link #answers}, else empty values or stand-ins. */
    @SuppressWarnings("unchecked")
    public <T> T fake(Class<T> type) {
        InvocationHandler h = (proxy, m, args) -> {
            StringBuilder sb = new StringBuilder(m.getName());
            if (args != null) {
                for (Object a : args) {
                    sb.append(' ').append(a);
                }
            }
            synchronized (calls) {
                calls.add(sb.toString());
            }
            if (m.getName().equals("toString")) {
                return type.getSimpleName() + " stand-in";
            }
            if (args != null && args.length == 1 && args[0] instanceof Runnable
                    && (m.getName().equals("submit") || m.getName().equals("post"))) {
                ((Runnable) args[0]).run();
            }
            if (answers.containsKey(m.getName())) {
                return answers.get(m.getName());
            }
            Class<?> r = m.getReturnType();
            if (r.isArray()) return java.lang.reflect.Array.newInstance(r.getComponentType(), 0);
            if (r.isInterface() && r.getName().startsWith("com.galdalix.")) {
                synchronized (parts) {
                    if (!parts.containsKey(m)) parts.put(m, fake(r));
                    return parts.get(m);
                }
            }
            if (r == boolean.class) return Boolean.FALSE;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return null;
        };
        return (T) Proxy.newProxyInstance(TestSupport.class.getClassLoader(), new Class[] { type }, h);
    }

    public boolean called(String prefix) {
        synchronized (calls) {
            for (String c : calls) {
                if (c.startsWith(prefix)) return true;
            }
        }
        return false;
    }

    /** Answers the window's file lists, progress parts, selected pages and password prompt that conversions ask for. */
    public void answerWindowParts() {
        answers.put("getConvertingFiles", fake(ItemModel.class));
        answers.put("getConvertedFiles", fake(ItemModel.class));
        answers.put("getAllItems", new Credentials2[0]);
        answers.put("getSelectedItems", new Credentials2[0]);
        answers.put("getProgressPanel", fake(TaskHost.class));
        answers.put("getProgressIndicator", fake(ProgressIndicator.class));
        answers.put("getDocumentToolbar", fake(DocumentToolbar.class));
        answers.put("getSelectedPages", new int[0]);
        answers.put("create", fake(Prompt.class));
        answers.put("getAlias", "PDFPassword");
    }

    /** Components for Controller.attach: every part is a recording stand-in. */
    public ControllerComponents components() {
        return new ControllerComponents(fake(IActions.class), fake(Ui.class), fake(DocumentListener2.class),
                fake(DocumentView.class), fake(GlobalOptionsModifier.class), fake(DialogHandler.class),
                fake(MainWindowView.class), fake(SettingsStore.class), fake(Refreshable.class),
                fake(PromptDisplayer.class), fake(ConversionPanel.class), fake(ConversionStatusListener.class),
                fake(Invocable.class), fake(Invocable.class), fake(Invocable.class), fake(StartupInvocable.class),
                fake(IOCROptionsDialog.class), fake(PromptFactory.class), fake(TaskListener.class),
                fake(ShutdownHook.class));
    }
}
