/*
 * Page navigation bar made of first, previous, next and last buttons, a text field for the page
 * number and an "of max" label. Navigation goes through goToPage, which checks the range, updates
 * the field and the buttons, and then notifies the registered listeners. Typed input is applied by
 * commitPageEntry, which restores the current page on bad input. min, max and selection start at 0
 * until they are set.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.awt.util.DimensionHelper;
import com.galdalix.swingapp.resources.UiUtil;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PageSelector extends JPanel {
	JTextField page;
	private JLabel maxLabel;
	private JButton home;
	private JButton left;
	private JButton right;
	private JButton end;

	public int getMinimum() {
		return min;
	}
	public int getMaximum() {
		return max;
	}
	public int getSelection() {
		return selection;
	}
	public void setMinimum(int i) {
		// Only 1 is accepted as the minimum; any other value throws UnsupportedOperationException.
		if (i != 1) {
			throw new UnsupportedOperationException();
		}
		min = i;
		updateButtons();
	}
	public void setMaximum(int i) {
		max = i;
		maxLabel.setText(Integer.toString(i));
		// The max label's width may change, so the bar is laid out again.
		updateButtons();
		doLayout();
	}
	public void setSelection(int i) {
		selection = i;
		page.setText(Integer.toString(i));
		// Selecting the whole text lets the next keystroke replace the page number.
		page.setSelectionStart(0);
		page.setSelectionEnd(page.getText().length());
		updateButtons();
	}
	public void setIncrement(int i) {
	}
	public void setPageIncrement(int i) {
	}
	
	public PageSelector() {
		super();
		setLayout(new FlowLayout(FlowLayout.CENTER, 7, 7));
		// FlowLayout places components in the order they are added, and createNavButton adds each
		// button itself, so creation order here is the visual order.
		home = createNavButton("image.home", new SelectMinPageTask(this));
		left = createNavButton("image.left", new SelectPreviousPageTask(this));
		page = new JTextField();
		add(page);
		page.setPreferredSize(DimensionHelper.get("swingapp:pageselector"));
		page.addFocusListener(new PageFieldFocusListener(this));
		page.addKeyListener(new EnterKeyHandler(this));
		JLabel of = new JLabel("", SwingConstants.CENTER);
		add(of);
		of.setText("of");
		maxLabel = new JLabel("", SwingConstants.CENTER);
		add(maxLabel);
		maxLabel.setText("    ");
		right = createNavButton("image.right", new NextPageRunnable(this));
		end = createNavButton("image.end", new LastPageRunnable(this));
	}
	
	private List selectionListeners = new ArrayList();
	int min;
	int max;
	int selection;

	public void addActionListener(ActionListener listener) {
		// Removing first keeps each listener registered once, moved to the end of the list.
		selectionListeners.remove(listener);
		selectionListeners.add(listener);
	}

	private JButton createNavButton(String alias, Runnable r) {
		JButton button = new JButton();
		button.setPreferredSize(DimensionHelper.get("swingapp:pageselectorbutton"));
		add(button);
		button.setIcon(UiUtil.getIcon(alias));
		button.addActionListener(new RunnableActionListener(this, r));
		return button;
	}
	
	private void updateButtons() {
		// With min 1, max 5 and selection 1, first and previous are disabled and next and last are
		// enabled.
		home.setEnabled(selection > min);
		left.setEnabled(selection > min);
		right.setEnabled(selection < max);
		end.setEnabled(selection < max);
	}

	private void fireSelectionChanged() {
		updateButtons();
		for (int i = 0; i < selectionListeners.size(); i++) {
			ActionListener listener = (ActionListener)selectionListeners.get(i);
			// Listeners receive a null event and must read getSelection() themselves.
			listener.actionPerformed(null);
		}
	}

	final void goToPage(int newPage) {
		// Out-of-range pages and the current page are ignored and notify nobody.
		if (newPage < min || newPage > max) return;
		if (newPage == selection) return;
		setSelection(newPage);
		fireSelectionChanged();
	}

	/**
	 * Parses the field text. With max 5, entering "9" or "abc" leaves the selection unchanged, so
	 * the field is reset to the current page. Entering the current page counts as updated.
	 */
	final void commitPageEntry() {
		boolean updated = false;
		try {
			int newPage = Integer.parseInt(page.getText());
			goToPage(newPage);
			updated = (selection == newPage);
		}
		catch (NumberFormatException ex) {
		}
		if (!updated) {
			setSelection(selection);
		}
	}
}
