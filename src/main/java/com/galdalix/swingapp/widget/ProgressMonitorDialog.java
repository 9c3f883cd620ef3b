/*
 * Undecorated dialog that runs an Operation in the background and shows its progress. run sets
 * whether Cancel is enabled, queues the operation via OperationRunnable, then centres and shows
 * the dialog. The ProgressMonitor methods drive a ProgressBarMonitor around the bar and post label
 * refreshes and the final hide to the Swing event thread; Cancel, by button or Escape, sets the
 * flag that isCanceled returns.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.progress.ProgressIndicator;
import com.galdalix.swingapp.resources.UiUtil;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.VerticalLayout;

public class ProgressMonitorDialog extends TitleAreaDialog implements ProgressMonitor {
	public ProgressMonitorDialog(JFrame parent, String title) {
		super(parent, "swingapp:progressmonitor");
		setUndecorated(true);
		// The window system cannot close the dialog; it is hidden through done.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		create(title);
	}

	public ProgressMonitorDialog(JDialog parent, String title) {
		super(parent, "swingapp:progressmonitor");
		setUndecorated(true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		create(title);
	}

	public final void run(boolean cancelable, final Operation operation) {
		cancel.setEnabled(cancelable);
		// The operation is queued before setVisible, so it starts even if showing the dialog does
		// not return until it is hidden.
		executor.execute(new OperationRunnable(this, operation));
		setLocationRelativeTo(null);
		setVisible(true);
	}


	@Override
	public final void beginTask(String taskName, int totalWork) {
		// -1 selects begin() on the indicator; any other value goes to setValue.
		if (totalWork == -1) {
			progress.begin();
		}
		else {
			progress.setValue(totalWork);
		}
		this.taskName = taskName;
		refreshLabel();
	}

	/**
	 * Core size 0, at most one thread and an unbounded queue: operations run one at a time in
	 * submission order, and an idle thread is not kept.
	 */
	private ExecutorService executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

	String taskName = "&nbsp;";
	String subtaskName = "&nbsp;";
	boolean canceled;
	private ProgressIndicator progress;

//Interface ProgressMonitor

	@Override
	public final synchronized boolean isCanceled() {
		return canceled;
	}

	@Override
	public final void subTask(String subTaskName) {
		subtaskName = subTaskName;
		refreshLabel();
	}

	@Override
	public final void worked(int workFraction) {
		progress.setFraction(workFraction);
	}

	@Override
	public final void done() {
		SwingUtilities.invokeLater(new HideDialogTask(this));
	}

// Class TitleAreaDialog

	@Override
	protected final void createDialogArea(JPanel parent) {
		JPanel leftColumnPanel = new JPanel();
		parent.add(leftColumnPanel);
		leftColumnPanel.setLayout(new VerticalLayout());
		label = new JLabel();
		label.setIcon(UiUtil.getIcon("image.appicon48"));
		label.setBorder(BorderFactory.createEtchedBorder());
		leftColumnPanel.add(label);
		
		JPanel progressSection = this.createGroup(parent, "Progress");
		progressSection.setLayout(new GridLayout(0, 1, 1, 0));
		parent.add(progressSection);
		progressBar = new JProgressBar();
		progressSection.add(progressBar);
		// progress is assigned only here, and beginTask and worked dereference it, so they need
		// this method to have run first.
		progress = new ProgressBarMonitor(progressBar);
		
		JPanel buttons = new JPanel();
		parent.add(buttons);
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttons.setBorder(BorderFactory.createEtchedBorder());
		JPanel centering = new JPanel();
		centering.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttons.add(centering);
		CancelListener cl = new CancelListener(this);
		cancel = createButton(centering, "Cancel");
		cancel.addActionListener(cl);
		// Escape anywhere in the focused dialog fires the same CancelListener as the button.
		getRootPane().registerKeyboardAction(cl, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		refreshLabel();
	}

// Initialization
	
	private JButton cancel;
	private JProgressBar progressBar;
	JLabel label;
	
	
// Control
	
	final synchronized void cancel() {
		// cancel and isCanceled both synchronize on this dialog, so a flag set on one thread is
		// visible to a worker reading isCanceled.
		canceled = true;
		refreshLabel();
	}
	
	final void showErrorDialog() {
		SwingUtilities.invokeLater(new ErrorDialogTask(this));
	}
	
//UI Updaters
	
	private void refreshLabel() {
		SwingUtilities.invokeLater(new UpdateLabelTask(this));
	}
}
