package com.galdalix.common.os;

import com.galdalix.common.exception.DDException;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A named event shared by the processes of this machine (auto-reset: each signal wakes one
 * waiter). The event is a folder named after it in the temp folder: every open event leaves a
 * handle file there, every signal a signal file that one waiter takes away.
 */
public class OSEvent {

	private static final long PID = ProcessHandle.current().pid();

	private static final AtomicLong COUNTER = new AtomicLong();

	private static final long POLL_MILLIS = 25;

	private final File dir;

	private File handle;

	private volatile boolean disposed;

	public OSEvent(String name) {
		this.dir = new File(System.getProperty("java.io.tmpdir"), name.replaceAll("[^A-Za-z0-9_.-]", "_") + ".event");
	}

	/**
	 * Opens the event, creating it if no process has it open; signals left by processes that
	 * have all gone are dropped.
	 */
	public final void create() {
		synchronized (OSEvent.class) {
			dir.mkdirs();
			if (!dir.isDirectory()) {
				throw new DDException(5, "Could not create event " + dir);
			}
			boolean open = false;
			File[] files = list("h-");
			for (int i = 0; i < files.length; i++) {
				String[] parts = files[i].getName().split("-");
				long pid = Long.parseLong(parts[1]);
				if (pid == PID || ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false)) {
					open = true;
				} else {
					files[i].delete();
				}
			}
			if (!open) {
				File[] stale = list("s-");
				for (int i = 0; i < stale.length; i++) {
					stale[i].delete();
				}
			}
			handle = new File(dir, "h-" + PID + "-" + COUNTER.incrementAndGet());
			try {
				Files.createFile(handle.toPath());
			} catch (IOException e) {
				throw new DDException(5, e);
			}
		}
	}

	/** Sets the event: one waiter, now or later, wakes up. */
	public final void signal() {
		File signal = new File(dir, String.format("s-%019d-%d-%d", System.nanoTime(), PID, COUNTER.incrementAndGet()));
		try {
			Files.createFile(signal.toPath());
		} catch (FileAlreadyExistsException e) {
			throw new DDException(5, e);
		} catch (IOException e) {
			throw new DDException(5, e);
		}
	}

	/**
	 * Waits until the event is signalled and takes the signal.
	 *
	 * @param millis the longest wait, or a negative number to wait without limit
	 * @return true if signalled, false on timeout
	 */
	public final boolean waitFor(int millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			if (disposed) {
				throw new DDException(5, "Event disposed");
			}
			File[] signals = list("s-");
			for (int i = 0; i < signals.length; i++) {
				if (signals[i].delete()) {
					return true;
				}
			}
			if (millis >= 0 && System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				throw new DDException(5, e);
			}
		}
	}

	/** Closes this process' use of the event. */
	public final void dispose() {
		disposed = true;
		synchronized (OSEvent.class) {
			if (handle != null) {
				handle.delete();
				handle = null;
				// gone once nobody has it open and no signal is pending (delete refuses otherwise)
				dir.delete();
			}
		}
	}

	private File[] list(String prefix) {
		File[] files = dir.listFiles((d, n) -> n.startsWith(prefix));
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}
}
