/*
 * Swing panel that lists open PDF documents and converted output files side by side, with a flat
 * progress strip below them. It takes document open, select and close notifications through
 * DocumentListener2 and exposes its progress host and file lists through ConversionPanel. The
 * initiator flag makes open and select ignore calls that arrive while one of them is already
 * running. Removing rows from the open-files table fires the CompletionCallback if the table had
 * rows beforehand. Selection, double-click and key listeners on the tables pass user actions on to
 * the Controller.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.deskunpdf.controller.CompletionCallback;
import com.galdalix.deskunpdf.controller.ConversionPanel;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.controller.DocumentListener2;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.items.ItemModel;
import com.galdalix.progress.ConvertibleDocument;
import com.galdalix.progress.TaskHost;
import com.galdalix.swingapp.action.Action;
import com.galdalix.swingapp.action.Actions;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.LabelProvider;
import com.galdalix.swingapp.widget.NamedItemTable;
import com.galdalix.swingapp.widget.ProgressDialogs;
import com.galdalix.swingapp.widget.ProgressItemCompositeFlat;
import com.galdalix.common.util.Validatable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

class FilesView extends JPanel implements DocumentListener2, ConversionPanel
{
	/**
	 * Static, so one instance is shared by every view; it renders names in the converted-files
	 * table.
	 */
	private static final LabelProvider renderer = new DocumentNameProvider();
	CompletionCallback callback;
	/**
	 * Set while open or select is running, so a notification that arrives during that work is
	 * ignored rather than handled twice; it is reset in finally so an exception cannot leave it
	 * set.
	 */
	boolean initiator;
	private JPanel panel;
	private ProgressItemCompositeFlat progressComposite;
	NamedItemTable openFiles;
	private NamedItemTable convertedFiles;
	private ItemModel convertingFiles;
	@Override
	public final void open(PdfDocumentModel f)
	{
		if (initiator)
			return;
		try
		{
			initiator = true;
			// The update itself is deferred to the event queue through AddOpenFileTask, so it runs
			// after initiator has been cleared below.
			SwingUtilities.invokeLater(new AddOpenFileTask(this, f));
			refresh();
		}
		finally
		{
			initiator = false;
		}
	}
	@Override
	public final void select(PdfDocumentModel fList[])
	{
		if (initiator)
			return;
		try
		{
			initiator = true;
			openFiles.select(fList);
			refresh();
		}
		finally
		{
			initiator = false;
		}
	}
	@Override
	public final void close(PdfDocumentModel f)
	{
		// Wraps the single document in the Credentials2 array that remove expects; the overridden
		// remove may then fire the completion callback.
		openFiles.remove(new Credentials2[] { f });
		refresh();
	}
	@Override
	public final TaskHost getProgressPanel() {
		return progressComposite;
	}
	@Override
	public final ItemModel getConvertingFiles() {
		return convertingFiles;
	}
	@Override
	public final ItemModel getConvertedFiles() {
		return convertedFiles;
	}
	@Override
	public final void runWorkModal(ConvertibleDocument task,
			int magnitude, String unit, boolean withStatus)
	{
		try
		{
			// Tries the direct parent as the owner frame first; any exception from this attempt,
			// including a ClassCastException when the parent is not a JFrame, leads to a second
			// run owned by the enclosing frame found by UiUtil.
			ProgressDialogs.runWithProgress((JFrame) getParent(), magnitude, task, unit, withStatus);
		}
		catch (Exception e)
		{
			ProgressDialogs.runWithProgress((JFrame) UiUtil.getParentFrame(this), magnitude, task, unit, withStatus);
		}
	}
	@Override
	public final void setCallback(CompletionCallback callback) {
		this.callback = callback;
	}
	final void refresh() {
	}
	FilesView(Actions actions, Controller controller)
	{
		super();
		setLayout(new BorderLayout());

		{ // Panel Layout
			panel = new JPanel();
			panel.setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
			{
				progressComposite = new ProgressItemCompositeFlat(actions);
				panel.add(progressComposite, BorderLayout.SOUTH);
			}
			// One validity check, tied to this view and the controller, is shared by both tables.
			Validatable valid = new FilesViewEnabledCheck(this, controller);
			{ // Left Right Panel Layout
				JPanel leftright = new JPanel();
				// Zero rows and two columns, so the open and converted panels split the width
				// equally with a 10-pixel gap.
				leftright.setLayout(new GridLayout(0, 2, 10, 10));
				panel.add(leftright, BorderLayout.CENTER);
				{
					{
						openFiles = new NamedItemTable(actions,
								new String[] { "closeSelected", "convertSelectedSmall", "stop" },
								null,
								valid) {
									@Override
									public final void remove(Credentials2 ir[])
									{
										// The row count is read before removing, so the callback
										// fires only if the table had rows: removing from an empty
										// table never calls onComplete, while removing the last of
										// 3 rows does.
										int numFiles = getRowCount();
										super.remove(ir);
										if ((numFiles > 0) && (callback != null))
											callback.onComplete();
									}
								};
								MyViewerPanel myViewerPanel = new MyViewerPanel("&Open Files:", actions,
										new String[] { "convertSelectedSmall" }, openFiles);
								leftright.add(myViewerPanel);
					}
					{
						// Not placed in the layout here; callers reach it through
						// getConvertingFiles.
						convertingFiles = new ConvertibleFileList(this);
					}
					{
						openFiles.getSelectionModel().addListSelectionListener(
							new FileSelectionListener(this, controller));
						{
							convertedFiles =
								new NamedItemTable(actions,
										new String[] { "launch", "remove" },
										renderer,
										valid);
							leftright.add(
								new MyViewerPanel("Con&verted Files:", actions,
										new String[] { "launchDirectory", "remove" },
										convertedFiles));
						}
						convertedFiles.getSelectionModel().addListSelectionListener(
							new FilesViewSelectionListener(this, controller));
						convertedFiles.addMouseListener(new FilesViewDoubleClickListener(this, controller));
						convertedFiles.addKeyListener(new FilesViewKeyListener(this, controller));
					}
				}
			}
		}
		refresh();
	}
	/**
	 * Caption row with a mnemonic label and icon-only tool buttons, placed above a scrolling
	 * table.
	 */
	static class MyViewerPanel extends JPanel
	{
		final NamedItemTable table;
		MyViewerPanel(String captionText,
				Actions actions, String[] toolbuttons,
				NamedItemTable table)
{
	super();
	{
		setLayout(new BorderLayout(5, 5));
		{
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout(5, 5));
			add(panel, BorderLayout.NORTH);
			{
				JLabel label = new JLabel();
				UiUtil.setMnemonicText(label, captionText);
				panel.add(label, BorderLayout.CENTER);
			}
			{
				JPanel buttons = new JPanel();
				panel.add(buttons, BorderLayout.EAST);
				{
					// One row with one column per button, so two buttons get two equal cells.
					buttons.setLayout(new GridLayout(0, toolbuttons.length, 5, 5)); 
					for (int i = 0; i < toolbuttons.length; i++)
					{
						JButton b = new JButton()
						{
							@Override
							public final Insets getInsets()
							{
								// Fixed 5-pixel padding on every side keeps the icon buttons
								// compact whatever the look and feel.
								return new Insets(5, 5, 5, 5);
							}
						};
						Action action = actions.getAction(toolbuttons[i]);
						action.configure(b);
						// Text is cleared after configure, so the button shows no caption whatever
						// configure set.
						b.setText(null);
						buttons.add(b);
					}
				}
			}
		}
		{
			this.table = table;
			JScrollPane savedFilesScroll = new JScrollPane(table);
			savedFilesScroll.setBorder(
				BorderFactory.createMatteBorder(3, 3, 3, 3, new Color(0xDC, 0xDC, 0xDC)));
			add(savedFilesScroll, BorderLayout.CENTER);
		}
	}
}
	}
}
