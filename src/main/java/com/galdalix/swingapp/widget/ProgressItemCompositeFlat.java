/*
 * Flat progress panel acting as a TaskHost, with a task label and padded progress bar in the
 * centre and pause, resume and stop buttons built from the shared Actions on the right. A caller
 * takes ownership with lock, drives the bar through the ProgressBarMonitor returned by
 * getProgressIndicator, and reports names, button states and errors through setters. Those setters
 * post Runnable tasks with invokeLater, so they can be called off the Swing event thread.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.common.app.MessageDialog;
import com.galdalix.common.util.Utils;
import com.galdalix.progress.ProgressIndicator;
import com.galdalix.progress.TaskHost;
import com.galdalix.swingapp.action.Action;
import com.galdalix.swingapp.action.Actions;
import com.galdalix.swingapp.resources.UiUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressItemCompositeFlat extends JPanel implements TaskHost, MessageDialog {
	private Object owner;
	private Actions actions;
	JLabel taskLabel;
	JLabel subtaskLabel;
	private JProgressBar progressIndicator;
	private ProgressBarMonitor progressIndicatorAdapter;

	public ProgressItemCompositeFlat(Actions actions) {
		super();
		this.actions = actions;
		setLayout(new BorderLayout(5,5));
		
		JPanel taskArea = new JPanel();
		taskArea.setLayout(new BorderLayout(5,5));
		add(taskArea, BorderLayout.CENTER);
		
		taskLabel = new JLabel("");
		taskArea.add(taskLabel, BorderLayout.WEST);
		
		progressIndicator = new JProgressBar() {
			@Override
			public final Insets getInsets() {
				return new Insets(10,10,10,10);
			}
		};
		taskArea.add(progressIndicator, BorderLayout.CENTER);
		progressIndicatorAdapter = new ProgressBarMonitor(progressIndicator);
		
		subtaskLabel = new JLabel();
		
		JPanel actionPanel = new JPanel();
		add(actionPanel, BorderLayout.EAST);
		actionPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
		subtaskLabel = new JLabel();
		actionPanel.add(subtaskLabel);
		JPanel buttonArea = new JPanel();
		actionPanel.add(buttonArea);
		buttonArea.setLayout(new GridLayout(0, 3, 5, 5));
		buttonArea.add(createActionButton("pause"));
		buttonArea.add(createActionButton("resume"));
		buttonArea.add(createActionButton("stop"));

		// Posts mask 0 before any task runs; with 0, every (actual & expected) test in
		// setActionEnabled yields false.
		enableButtons(0);
	}
	
	@Override
	public final Object getOwner() {
		return owner;
	}
	
	@Override
	public final void lock(Object o) {
		// Locking again by the current owner is allowed and does not nest: lock(a); lock(a);
		// unlock(a) releases it, while lock(b) before that unlock throws.
		if (owner != null && owner != o) {
			throw new IllegalStateException("Already locked.");
		}
		owner = o;
	}
	
	@Override
	public final void unlock(Object o) {
		// Only the current owner can release; unlocking while free, or with another object,
		// throws.
		if (owner != null && owner == o) {
			owner = null;
		}
		else {
			throw new IllegalStateException("Not locked or not owner.");
		}
	}

	@Override
	public final void setTaskName(final String text) {
		SwingUtilities.invokeLater(new TaskLabelUpdater(this, text));
	}

	@Override
	public final void setSubtaskName(final String text) {
		SwingUtilities.invokeLater(new SubtaskLabelUpdater(this, text));
	}

	@Override
	public final void enableButtons(final int mask) {
		SwingUtilities.invokeLater(new EnableButtonsTask(this, mask));
	}
	
	@Override
	public final ProgressIndicator getProgressIndicator() {
		return progressIndicatorAdapter;
	}
	
	@Override
	public final void setError(String message, Throwable cause) {
		// A null message falls back to the cause's message, and if Utils.isEmpty still reports it
		// empty a generic internal-error text is used, e.g. setError(null, an exception with no
		// message).
		if (message == null) {
			message = cause.getMessage();
		}
		if (Utils.isEmpty(message)) {
			message = "Internal Error: Contact Examplesoft Support.";
		}
		SwingUtilities.invokeLater(new ShowErrorSubtaskTask(this, message));
	}
	
	public final JProgressBar getProgressWidget() {
		return progressIndicator;
	}
	
	boolean messageDialogResult;
	@Override
	public boolean showMessageDialog(final int messageType, final String message, final String caption) {
		UiUtil.runOnEventThread(new MessageDialogTask(this, messageType, message, caption));
		// The answer comes back through the messageDialogResult field, not from runOnEventThread,
		// and is read only after that call returns.
		return messageDialogResult;
	}
	
	private JButton createActionButton(String alias) {
		Action a = actions.getAction(alias);
		JButton button = new JButton() {
			@Override
			public final Insets getInsets() {
				return new Insets(5,5,5,5);
			}
		};
		a.configure(button);
		// Clears any text that configure applied, leaving the button without a caption in the
		// three-column grid.
		button.setText(null);
		return button;
	}

	final void setActionEnabled(String alias, int actual, int expected) {
		Action a = actions.getAction(alias);
		// Enabled when the masks share any bit: actual 5 (101) with expected 4 (100) enables, with
		// expected 2 (010) disables.
		a.setEnabled((actual & expected) != 0);
	}
}
