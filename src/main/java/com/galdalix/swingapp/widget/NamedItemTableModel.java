/*
 * Table model that holds Credentials2 items as NamedItemEntry rows, with a text column and an icon
 * column. Rows are found by a linear scan that compares getId() with equals, and each change fires
 * the matching AbstractTableModel event so a bound JTable repaints only the affected rows or cell.
 */
package com.galdalix.swingapp.widget;

import com.galdalix.common.Credentials2;
import com.galdalix.items.ItemStatus;
import com.galdalix.swingapp.resources.UiUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

class NamedItemTableModel extends AbstractTableModel {
	@Override
	public final int getColumnCount() {
		return 2;
	}

	@Override
	public final int getRowCount() {
		return items.size();
	}

	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		NamedItemEntry entry = (NamedItemEntry)items.get(rowIndex);
		if (columnIndex == 0)
			return entry.toString();
		return entry.icon;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final Class getColumnClass(int columnIndex) {
		// Declaring ImageIcon for column 1 lets JTable use its icon renderer; any index other than
		// 0 is treated as that icon column.
		if (columnIndex == 0)
			return String.class;
		return ImageIcon.class;
	}

	//Ctor
	NamedItemTableModel(LabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	//Data
	private List items = new ArrayList();
	LabelProvider labelProvider;

	final void add(Credentials2 item) {
		// An item whose id is already present is ignored, so ids stay unique and no insert event
		// fires.
		for (int i = 0; i < items.size(); i++) {
			NamedItemEntry entry = (NamedItemEntry)items.get(i);
			if (item.getId().equals(entry.item.getId())) {
				return;
			}
		}
		remove(item);
		// The row is appended, so its index is the size before the add: with 3 rows it lands at
		// index 3 and rows 3..3 are reported inserted.
		final int rowIndex = items.size();
		items.add(new NamedItemEntry(this, item));
		fireTableRowsInserted(rowIndex, rowIndex);
	}

	final Credentials2 getItemAt(int rowIndex) {
		return ((NamedItemEntry)items.get(rowIndex)).item;
	}

	final Credentials2[] getAllItems() {
		List ret = new ArrayList();
		for (Iterator it = items.iterator(); it.hasNext();) {
			NamedItemEntry entry = (NamedItemEntry)it.next();
			ret.add(entry.item);
		}
		return (Credentials2[])ret.toArray(new Credentials2[0]);
	}

	final void remove(Credentials2 item) {
		for (int i = 0; i < items.size(); i++) {
			NamedItemEntry entry = (NamedItemEntry)items.get(i);
			// Only the first row with an equal id is removed, and the event uses that index; an
			// unknown id changes nothing and fires nothing.
			if (item.getId().equals(entry.item.getId())) {
				items.remove(i);
				fireTableRowsDeleted(i, i);
				return;
			}
		}
	}

	final void remove(Credentials2[] items) {
		for (int i = 0; i < items.length; i++) {
			remove(items[i]);
		}
	}

	public final ItemStatus getStatus(Credentials2 item) {
		for (int i = 0; i < items.size(); i++) {
			NamedItemEntry entry = (NamedItemEntry)items.get(i);
			if (item.getId().equals(entry.item.getId())) {
				return entry.details;
			}
		}
		return null;
	}

	final int setStatus(Credentials2 item, ItemStatus details) {
		for (int i = 0; i < items.size(); i++) {
			NamedItemEntry entry = (NamedItemEntry)items.get(i);
			if (item.getId().equals(entry.item.getId())) {
				// Only column 1 is reported changed, because the icon is derived from the status's
				// image alias; the result is the row index, or -1 when the id is absent.
				entry.details = details;
				entry.icon = UiUtil.getIcon(details.getImageAlias());
				fireTableCellUpdated(i, 1);
				return i;
			}
		}
		return -1;
	}
}
