/*
 * Keeps activation settings in an in-memory Properties backed by the OS application preferences.
 * On systems whose os.name contains "nux", the constructor does nothing more. Elsewhere it loads
 * activ.ini from the working directory if present, records a startTrial time, and saves, which
 * deletes the file and copies the values into the preferences. getPreference falls back to the
 * preferences and caches what it finds. save writes only values that differ.
 */
package com.galdalix.activation;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSAppPreferences;
import com.galdalix.common.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 *
 * Activation settings, read from the activ.ini file where present (not on Linux)
 * and kept in the application preferences.
 *
 */
public class ActivationStore {

    private static final File SETTINGS_FILE = new File ("activ.ini");
    private Properties properties = new Properties ();

    public ActivationStore () {
        if ((System.getProperty("os.name").toLowerCase().indexOf("nux")) == -1) {
            if (SETTINGS_FILE.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(SETTINGS_FILE);
                    properties.load(fis);
                    fis.close();
                    // A present file sets startTrial to the file's last-modified time, replacing
                    // any startTrial value the file held.
                    properties.put("startTrial", Long.toString(SETTINGS_FILE.lastModified()));
                } catch (IOException e) {
                    // Ignore any data if by chance could not read properties file correctly.
                }
            }
    
            try {
                getPreference("startTrial");
                // getPreference also checks the OS preferences, so a startTrial already saved
                // there is kept and only a blank one is set to now.
                if (Utils.isBlank(getPreference("startTrial"))) {
                    setPreference("startTrial", Long.toString(System.currentTimeMillis()));
                }
            } catch (Exception e) {
            }
            save();
        }
    }

    public final String getPreference(String key) {
        String value = properties.getProperty(key);
        if (value == null) {
            value = OSAppPreferences.get(key);
            if (value != null) {
                properties.put(key, value);
            }
        }
        return value;
    }

    public final void setPreference(String key, String value) {
        properties.put(key, value);
    }

    public final void clear() {
        properties.clear();
    }

    public final void save() {
        // The file is deleted before writing, so afterwards its values live only in the
        // preferences.
        SETTINGS_FILE.delete();
        for (Map.Entry element : properties.entrySet()) {
            String key = (String) element.getKey();
            String value = (String) element.getValue();
            // Values equal to the stored preference are skipped. A failed write throws
            // DDException, leaving any later entries unwritten.
            if (!Utils.equalsNullSafe(value, OSAppPreferences.get(key))
                    && !OSAppPreferences.set(key, value)) {
                throw new DDException(
                        5,
                        "Internal Error: Failed to write application preferences",
                        "");
            }
        }
    }

}
