/*
 * Single process-wide holder of the application's Options, loaded on first request through a
 * LazyOptionsHolder backed by DefaultOptionsSource. The static block fills persistClasses, the
 * class list given to XmlSerializer, and then creates the instance. getOptions holds the instance
 * lock, while saveOptions does not.
 */
package com.galdalix.stingray.options;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.AppSettings;
import com.galdalix.options.LazyOptionsHolder;
import com.galdalix.options.Options;

import java.util.ArrayList;
import java.util.List;

public class OptionsManager {

    public static OptionsManager getInstance() {
        return instance;
    }

    public final synchronized Options getOptions() {
        return store.getOptions();
    }

    public final void saveOptions(Options options) {
        store.setOptions(options);
    }

    public static final Class[] persistClasses;

    private static final OptionsManager instance;

    static {
        String classNames = AppSettings.getInstance().getAppProperty("app.persist.classes");
        // The property is a |-separated list of class names, each loaded after Options.class; a
        // name that can't be found throws DDException code 1, so class initialization fails.
        String[] classes = classNames.split("\\|");
        List cl = new ArrayList();
        cl.add(Options.class);
        for (int idx = 0; idx < classes.length; idx++) {
            try {
                cl.add(Class.forName(classes[idx]));
            } catch (ClassNotFoundException ex) {
                throw new DDException(1, ex);
            }
        }

        persistClasses = (Class[]) cl.toArray(new Class[]{});

        instance = new OptionsManager();
    }

    private OptionsManager() {

    }

    private LazyOptionsHolder store = new LazyOptionsHolder(new DefaultOptionsSource(this));
}
