/*
 * Static helpers: run a document task behind a modal-style progress dialog, and add a popup mouse
 * listener to text fields.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.Utils;
import com.galdalix.progress.ConvertibleDocument;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

public class ProgressDialogs {
	public static void runWithProgress(JFrame f, int appSettings, final ConvertibleDocument target, String caption, boolean cancelable) {
		try {
			// Never taken. These throws only let the catch clauses below compile.
			if (false) {
				throw (InvocationTargetException) null;
			}
			if (false) {
				throw (InterruptedException) null;
			}
			// A blank caption falls back to the target's name.
			if (Utils.isBlank(caption)) {
				caption = target.getName();
			}
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(f, caption);
			dialog.run(cancelable, new TaskBatchOperation(target, appSettings));
		}
		catch (InvocationTargetException e) {
			// Failures are rethrown wrapped in a DDException with code 1. Interruption is
			// swallowed and the method returns normally.
			throw new DDException(1, e);
		}
		catch (InterruptedException e) {
		}
	}

	public static void installMouseListener(JTextComponent control) {
		control.addMouseListener(new TextPopupListener(control));
	}
}
