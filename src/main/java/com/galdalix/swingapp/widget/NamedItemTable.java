/*
 * A two-column JTable that implements ItemModel for Credentials2 items and delegates item storage,
 * status and cell values to NamedItemTableModel, with an ImageIcon in column 1. When actions are
 * given, a popup menu built from the named actions opens on mouse use. Selection matches items by
 * id and scrolls the last matched row into view. Tooltips are kept per item id and shown for the
 * icon column.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.common.Credentials2;
import com.galdalix.items.ItemModel;
import com.galdalix.common.util.Validatable;
import com.galdalix.items.ItemStatus;
import com.galdalix.swingapp.action.Actions;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import com.galdalix.awt.widget.PopupMenuMouseListener;

public class NamedItemTable extends JTable implements ItemModel {
	private NamedItemTableModel model;

	private DefaultListSelectionModel selectionModel;

	Validatable sai;

	public NamedItemTable(Actions actions, String[] itemActions, LabelProvider labelProvider,
			Validatable sai) {
		this.sai = sai;
		model = new NamedItemTableModel(labelProvider);
		setModel(model);
		selectionModel = new DefaultListSelectionModel();
		setSelectionModel(selectionModel);
		// itemActions is only read when actions is not null; each name becomes one menu item.
		if (actions != null) {
			JPopupMenu menu = new JPopupMenu();
			for (int i = 0; i < itemActions.length; i++) {
				menu.add(new JMenuItem(actions.getAction(itemActions[i])));
			}
			addMouseListener(new PopupMenuMouseListener(menu));
		}
		// Rows are 30 pixels high and there is no header.
		setRowHeight(30);
		setTableHeader(null);
		setShowVerticalLines(false);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		TableCellRenderer renderer = null;
		// The loop assumes the model has at least two columns: column 0 is wide for the name and
		// column 1 narrow for the icon.
		for (int i = 0; i < 2; i++) {
			TableColumn column = getColumnModel().getColumn(i);
			if (i == 0) {
				column.setPreferredWidth(200);
			}
			else {
				column.setPreferredWidth(20);
			}
		}

	}

	@Override
	public void add(Credentials2 item) {
		model.add(item);
		// The new item is taken to be the last row; its icon gets an observer tied to that row and
		// column 1 so that image updates are reported against that cell.
		int last = model.getRowCount() - 1;
		ImageIcon icon = (ImageIcon) model.getValueAt(last, 1);
		if (icon != null) {
			icon.setImageObserver(new ImageUpdateObserver(this, last, 1));
		}
	}

	@Override
	public Credentials2[] getAllItems() {
		return model.getAllItems();
	}

	@Override
	public Credentials2[] getSelectedItems() {
		// Walks every row, so the result is in row order.
		int rowCount = getRowCount();
		List ret = new ArrayList();
		for (int i = 0; i < rowCount; i++) {
			if (selectionModel.isSelectedIndex(i)) {
				ret.add(model.getItemAt(i));
			}
		}
		return (Credentials2[]) ret.toArray(new Credentials2[0]);
	}

	@Override
	public ItemStatus getStatus(Credentials2 item) {
		return model.getStatus(item);
	}

	@Override
	public void remove(Credentials2[] items) {
		model.remove(items);
	}

	@Override
	public void select(Credentials2[] items) {
		selectionModel.clearSelection();
		Credentials2[] tableItems = getAllItems();
		int index = -1;
		// Items are matched by id equality and only the first matching row counts; index keeps the
		// highest matched row, so matches at rows 2 and 7 scroll to row 7.
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < tableItems.length; j++) {
				if (tableItems[j].getId().equals(items[i].getId())) {
					selectionModel.addSelectionInterval(j, j);
					index = Math.max(index, j);
					break;
				}
			}
		}
		if (index != -1) {
			scrollToVisible(index, 0);
		}
	}

	@Override
	public void setStatus(Credentials2 item, ItemStatus status) {
		// Returns early when the status is unchanged, so no new observer is attached.
		if (model.getStatus(item) == status)
			return;
		// model.setStatus gives the item's row, or -1 when the item is not found; the row's icon
		// may have changed, so it gets a fresh observer.
		int row = model.setStatus(item, status);
		if (row != -1) {
			ImageIcon icon = (ImageIcon) model.getValueAt(row, 1);
			if (icon != null) {
				icon.setImageObserver(new ImageUpdateObserver(this, row, 1));
			}
		}
	}

	@Override
	public void setTooltipText(Credentials2 item, Object tooltip) {
		// Keyed by id, so any item object with the same id shares the tooltip.
		tooltips.put(item.getId(), tooltip);
	}

	@Override
	public void showTooltipText(Credentials2 item) {
	}

	@Override
	public final String getToolTipText(MouseEvent evt) {
		Point p = evt.getPoint();
		int row = rowAtPoint(p);
		if (row == -1)
			return null;
		int viewIndex = columnAtPoint(p);
		int modelIndex = convertColumnIndexToModel(viewIndex);
		Credentials2 item = model.getItemAt(row);
		// Column 0 shows the item id and column 1 shows the stored tooltip's text; any other
		// column, or a missing tooltip, gives null.
		switch (modelIndex) {
		case 1:
			Object tooltip = tooltips.get(item.getId());
			if (tooltip != null) {
				return tooltip.toString();
			}
			break;
		case 0:
			return item.getId();
		}
		return null;
	}

	/**
	 * Ensures that the cell at row and column is visible by using scrollRectToVisible(). Will not
	 * scroll if already visible.
	 * 
	 * @param row
	 *            the row that's the target for a scroll.
	 * @param column
	 *            the column that's the target for a scroll.
	 */
	public final void scrollToVisible(int row, int column) {
		// Without a viewport parent there is nothing to scroll, so the call does nothing.
		if (!(getParent() instanceof JViewport))
			return;
		final JViewport viewport = (JViewport) getParent();
		// This rectangle is relative to the table where the
		// northwest corner of cell (0,0) is always (0,0).
		Rectangle rect = getCellRect(row, column, true);
		// The location of the view relative to the table
		Point viewPosition = viewport.getViewPosition();
		// Translate the cell location so that it is relative
		// to the view, assuming the northwest corner of the
		// view is (0,0).
		rect.setLocation(rect.x - viewPosition.x, rect.y - viewPosition.y);
		// Scroll the area into view.
		viewport.scrollRectToVisible(rect);
	}

	/**
	 * Maps item ids to tooltip objects; filled by setTooltipText and read by getToolTipText.
	 */
	private Map tooltips = new HashMap();
}
