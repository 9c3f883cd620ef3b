package com.galdalix.common.os;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * The user's stored application preferences: a properties file, ~/.galdalix/preferences.properties,
 * read on each get so that values written by another process are seen.
 */
public final class OSAppPreferences {

	private static final File FILE = new File(new File(System.getProperty("user.home"), ".galdalix"),
			"preferences.properties");

	private OSAppPreferences() {
	}

	/** The stored value, or null if none is stored. */
	public static synchronized String get(String key) {
		return load().getProperty(key);
	}

	/** Stores the value and writes the file; false if it could not be written. */
	public static synchronized boolean set(String key, String value) {
		Properties props = load();
		props.setProperty(key, value);
		try {
			File dir = FILE.getParentFile();
			dir.mkdirs();
			File tmp = File.createTempFile("preferences", ".tmp", dir);
			OutputStream out = new FileOutputStream(tmp);
			try {
				props.store(out, null);
			} finally {
				out.close();
			}
			Files.move(tmp.toPath(), FILE.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static Properties load() {
		Properties props = new Properties();
		if (FILE.isFile()) {
			try {
				InputStream in = new FileInputStream(FILE);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// unreadable: as if nothing were stored
			}
		}
		return props;
	}
}
