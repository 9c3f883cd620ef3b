package com.galdalix.common.os;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.SplashScreen;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFileChooser;

/**
 * Operating system services, done with the Java platform: the OS code (1 Windows, 2 macOS,
 * 3 any other system), name and version, metric locale, proxy, machine hash, single-instance
 * check and file dialogs.
 */
public final class OSNative {

	private static final int OS_WINDOWS = 1;
	private static final int OS_MAC = 2;
	private static final int OS_OTHER = 3;

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

	private static final int OS = OS_NAME.startsWith("windows") ? OS_WINDOWS
			: (OS_NAME.startsWith("mac") ? OS_MAC : OS_OTHER);

	/** Locks held for the life of the process, one per instance id. */
	private static final Map<Integer, FileLock> INSTANCE_LOCKS = new HashMap<Integer, FileLock>();

	private OSNative() {
	}

	public static int getOS() {
		return OS;
	}

	/** "windows", "mac" or "linux"; the suffix of OS-specific setting keys. */
	public static String getOSNameString() {
		switch (OS) {
			case OS_WINDOWS: return "windows";
			case OS_MAC: return "mac";
			default: return "linux";
		}
	}

	/** Major and minor number of the OS version, e.g. "6.1" of "6.1.0-18-amd64". */
	public static String getOSVersionString() {
		String[] parts = System.getProperty("os.version", "0.0").split("[^0-9]+");
		String major = parts.length > 0 && parts[0].length() > 0 ? parts[0] : "0";
		String minor = parts.length > 1 ? parts[1] : "0";
		return major + "." + minor;
	}

	/** False only for the countries that measure in inches (US, Liberia, Myanmar). */
	public static boolean isMetric() {
		String country = Locale.getDefault().getCountry();
		return !("US".equals(country) || "LR".equals(country) || "MM".equals(country));
	}

	public static boolean isUsingProxy() {
		String host = getProxyHost();
		return host != null && host.length() > 0;
	}

	/**
	 * The proxy as "[scheme://]host[:port]": the http.proxyHost/http.proxyPort system properties,
	 * else the http_proxy environment variable; "" when none is set.
	 */
	public static String getProxyHost() {
		String host = System.getProperty("http.proxyHost");
		if (host != null && host.length() > 0) {
			String port = System.getProperty("http.proxyPort");
			return (port != null && port.length() > 0) ? host + ":" + port : host;
		}
		String env = System.getenv("http_proxy");
		if (env == null || env.length() == 0) {
			env = System.getenv("HTTP_PROXY");
		}
		if (env == null) {
			return "";
		}
		// drop a trailing path such as "http://proxy:3128/"
		int start = env.indexOf("://");
		int slash = env.indexOf('/', start < 0 ? 0 : start + 3);
		return slash < 0 ? env : env.substring(0, slash);
	}

	/** Windows only: whether the session is a remote desktop one. */
	public static boolean isUnderWindowsTerminalServices() {
		if (OS != OS_WINDOWS) {
			return false;
		}
		String session = System.getenv("SESSIONNAME");
		return session != null && session.toUpperCase(Locale.ENGLISH).startsWith("RDP");
	}

	/** Whether any thread may draw on images; on GTK only the display thread may. */
	public static boolean isMultipleDisplayThreadsAllowed() {
		return OS == OS_WINDOWS;
	}

	/** Whether the native image library is found on java.library.path. */
	public static boolean isNativeImageLibraryPresent() {
		return isLibraryPresent("com.galdalix.nativeimage");
	}

	static boolean isLibraryPresent(String name) {
		String file = System.mapLibraryName(name);
		String path = System.getProperty("java.library.path", "");
		String[] dirs = path.split(File.pathSeparator);
		for (int i = 0; i < dirs.length; i++) {
			if (dirs[i].length() > 0 && new File(dirs[i], file).isFile()) {
				return true;
			}
		}
		return false;
	}

	/** Closes the splash screen the JVM shows at start, if there is one. */
	public static void cancelSplash() {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		try {
			SplashScreen splash = SplashScreen.getSplashScreen();
			if (splash != null && splash.isVisible()) {
				splash.close();
			}
		} catch (RuntimeException e) {
			// no splash support in this toolkit
		}
	}

	/** A name for this program's instance id that is the same in every process of this user. */
	public static String createUniqueName(int id) {
		String user = System.getProperty("user.name", "user").replaceAll("[^A-Za-z0-9_.-]", "_");
		return "galdalix_" + user + "_" + id;
	}

	/**
	 * Whether another process of this user already runs instance id. The first process to ask
	 * takes a lock on a file in the temp folder and holds it until it exits.
	 */
	public static synchronized boolean isInstancePresent(int id) {
		if (INSTANCE_LOCKS.containsKey(id)) {
			return false;
		}
		File file = new File(System.getProperty("java.io.tmpdir"), createUniqueName(id) + ".lock");
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			FileLock lock = raf.getChannel().tryLock();
			if (lock == null) {
				raf.close();
				return true;
			}
			INSTANCE_LOCKS.put(id, lock);
			return false;
		} catch (OverlappingFileLockException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Hash identifying this machine (6 bytes): taken from /etc/machine-id (or the dbus copy),
	 * else from the host name.
	 */
	public static byte[] getHash() {
		String id = null;
		String[] files = { "/etc/machine-id", "/var/lib/dbus/machine-id" };
		for (int i = 0; i < files.length && id == null; i++) {
			try {
				String s = new String(Files.readAllBytes(new File(files[i]).toPath()), StandardCharsets.US_ASCII).trim();
				if (s.length() > 0) {
					id = s;
				}
			} catch (IOException e) {
				// try the next one
			}
		}
		if (id == null) {
			String host = System.getenv("COMPUTERNAME");
			if (host == null) {
				host = System.getenv("HOSTNAME");
			}
			id = OS_NAME + (host == null ? "" : host) + System.getProperty("user.name", "");
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(id.getBytes(StandardCharsets.US_ASCII));
			byte[] result = new byte[6];
			System.arraycopy(digest, 0, result, 0, result.length);
			return result;
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the serial number (under "Serial" in the application preferences). */
	public static void setSerial(String serial) {
		OSAppPreferences.set("Serial", serial);
	}

	/**
	 * Lets the user pick a folder; returns its path, or null if cancelled.
	 */
	public static String chooseDirectory(Component owner, String title, String dir) {
		JFileChooser chooser = new JFileChooser(dir);
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showDialog(owner, null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile().getAbsolutePath();
	}

	/**
	 * Lets the user pick files to open. Returns null if cancelled, the full path for one file,
	 * else the folder followed by the file names, each ended by a NUL character.
	 */
	public static String chooseFiles(Component owner, String dir, String filter, String defaultExt) {
		JFileChooser chooser = new JFileChooser(dir);
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File[] files = chooser.getSelectedFiles();
		if (files.length == 0) {
			return null;
		}
		if (files.length == 1) {
			return files[0].getAbsolutePath();
		}
		StringBuilder sb = new StringBuilder(files[0].getParentFile().getAbsolutePath()).append('\0');
		for (int i = 0; i < files.length; i++) {
			sb.append(files[i].getName()).append('\0');
		}
		return sb.toString();
	}

	/**
	 * Lets the user pick a file to save to; the default extension is added to a name without one.
	 * Returns the full path, or null if cancelled.
	 */
	public static String saveAs(Component owner, String dir, String filter, String defaultExt) {
		JFileChooser chooser = new JFileChooser(dir);
		if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		String path = chooser.getSelectedFile().getAbsolutePath();
		if (defaultExt != null && defaultExt.length() > 0 && chooser.getSelectedFile().getName().indexOf('.') < 0) {
			path = path + "." + defaultExt;
		}
		return path;
	}
}
