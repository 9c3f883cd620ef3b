package com.galdalix.scan2pdfimpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the modal option dialogs a run opens by pressing the button with the given
 * text, and records their messages.
 */
public class Dialogs extends Thread {

	public final List<String> messages = new ArrayList<String>();
	private volatile String answer;
	private volatile boolean done;

	public Dialogs(String answer) {
		this.answer = answer;
		setDaemon(true);
		start();
	}

	public void answer(String text) {
		answer = text;
	}

	public void close() {
		done = true;
	}

	public synchronized List<String> messages() {
		return new ArrayList<String>(messages);
	}

	@Override
	public void run() {
		Set<Window> shownBefore = new HashSet<Window>();
		while (!done) {
			Set<Window> shown = new HashSet<Window>();
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing()) {
					continue;
				}
				final JOptionPane pane = find((Container) w, JOptionPane.class);
				if (pane == null) {
					continue;
				}
				// A dialog is answered from its second sighting on: JOptionPane resets its value when
				// the dialog's shown event comes, so the click has to be queued behind that event.
				shown.add(w);
				if (!shownBefore.contains(w)) {
					continue;
				}
				// a dialog without the expected button is closed, so a test fails instead of hanging
				final AbstractButton button = button(pane, answer);
				final Window dialog = w;
				synchronized (this) {
					messages.add((button == null ? "unexpected: " : "") + pane.getMessage());
				}
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							if (button != null) {
								button.doClick();
							} else {
								dialog.dispose();
							}
						}
					});
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			shownBefore = shown;
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The first component of the type inside the container. */
	public static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The button with the text inside the container. */
	public static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
