/*
 * A Swing list that keeps its own list of ItemRenderer items, shows them through an inner list
 * model, and draws every row with one shared cell renderer. Methods that change the items update
 * the items list first and then fire the matching model event so the JList refreshes. The add and
 * remove methods also clear the selection and scroll the affected row into view. Cell size and
 * drawing both go through layoutItem. When scaled, each item is stretched to listWidth minus three
 * margins, and its height is scaled by the same factor; when unscaled, the content width comes
 * from maxBoundingDimension, which grows as items are added.
 */
package com.galdalix.swingapp.widget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import com.galdalix.awt.widget.PopupMenuMouseListener;
import com.galdalix.common.util.Utils;

public class LightweightList extends JList {
	/**
	 * One instance serves every row: getListCellRendererComponent stores the row's item, index and
	 * selected flag, and the getPreferredSize or paint call that follows uses them, so they are
	 * only meaningful right after that call.
	 */
	private class MyCellRenderer extends Component implements ListCellRenderer {
		private ItemRenderer item;
		private boolean selected;
		private int index;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean selected, boolean cellHasFocus) {
			this.item = (ItemRenderer) (value);
			// A null item only dumps the stack here; getPreferredSize then returns a fixed
			// fallback size and paintItem draws nothing.
			if (item == null)
				Utils.dumpStack();
			this.selected = selected;
			this.index = index;
			return this;
		}

		@Override
		public final Dimension getPreferredSize() {
			if (item == null) {
				Utils.dumpStack();
				return new Dimension(listWidth, 100);
			}
			Dimension d = item.getPreferredSize();
			// The width becomes the scaled item width and the height adds spacing plus a margin on
			// each side; e.g. a 200x100 item at scale 0.5 with spacing 3 and margin 8 gives 100 by
			// 3+16+50 = 69.
			float scale = layoutItem(item).scale;
			return new Dimension((int) (scale * d.getWidth()), spacing + (2 * margin)
					+ (int) (scale * d.getHeight()));
		}

		@Override
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) (g);
			DelegatingGraphics gg = new DelegatingGraphics(LightweightList.this);
			gg.delegate = g2;

			paintItem(gg, item, index, selected);
		}
	}

	/**
	 * Reads straight from the outer items list and keeps no copy; the on-methods let the outer
	 * class fire events after changing items, since changing the ArrayList alone notifies no
	 * listener.
	 */
	private class MyListModel extends AbstractListModel {
		@Override
		public int getSize() {
			return items.size();
		}

		@Override
		public Object getElementAt(int index) {
			return (items.get(index));
		}

		final void onIntervalAdded(int i0, int i1) {
			fireIntervalAdded(this, i0, i1);
		}

		final void onIntervalChanged(int i0, int i1) {
			fireContentsChanged(this, i0, i1);
		}

		final void onIntervalRemoved(int i0, int i1) {
			fireIntervalRemoved(this, i0, i1);
		}
	}

	public static final float UNSCALED = 1.0f;

	public static final int DEFAULT_MARGIN = 8;

	public static final int DEFAULT_SPACING = 3;


	/**
	 * When false, setSelection(int[]) selects only the first given row.
	 */
	private boolean multi;

	private boolean disposed;

	/**
	 * Content size used when the list is not scaled.
	 */
	private Dimension maxBoundingDimension;

	/**
	 * When set, it paints each cell's background in place of a fill with the list background.
	 */
	private Painter allItems;

	private boolean scaled = true;

	private MyListModel model;

	int spacing = DEFAULT_SPACING;

	int margin = DEFAULT_MARGIN;

	/**
	 * Scaled content width is this minus three margins.
	 */
	int listWidth;

	List items = new ArrayList();

	/**
	 * refreshRenderer fires only while this is set and clears it before firing.
	 */
	boolean rendererDirty;

	/**
	 * Set while refreshRenderer() fires the cellRenderer property change.
	 */
	boolean initiator;

	int[] lastItemResizeWidth = new int[2];

	public LightweightList(boolean multi, int listWidth) {
		this(null, true, multi, listWidth);
	}

	public LightweightList(Painter allItems, boolean scaled, boolean multi,
			int listWidth) {
		this.scaled = scaled;
		this.allItems = allItems;
		this.multi = multi;
		this.listWidth = listWidth;
		this.model = new MyListModel();
		setModel(this.model);
		setSelectionModel(new DefaultListSelectionModel());
		this.setCellRenderer(new MyCellRenderer());
		addComponentListener(new ResizeListener(this));
	}

	public final void dispose() {
		disposed = true;
	}

	public final boolean isDisposed() {
		return disposed;
	}

	public boolean isScaled() {
		return this.scaled;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
		repaintClientArea();
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
		repaintClientArea();
	}

	public int[] getVisibleItems() {
		int first = getFirstVisibleIndex();
		int[] r = new int[getLastVisibleIndex() - first + 1];
		for (int i = 0; i < r.length; i++) {
			r[i] = first + i;
		}
		return r;
	}

	/**
	 * Tests a 1x1 rectangle against every cell's bounds and returns the lowest index hit, or -1
	 * when no cell covers the point.
	 */
	public int findItem(int x, int y) {
		int[] r = indicesIntersecting(new Rectangle(x, y, 1, 1));
		if (r.length == 0)
			return -1;
		return r[0];
	}

	public void repaintClientArea() {
		repaint();
	}

	/**
	 * The item goes at the end, the bounding size grows to fit it, and the selection is cleared
	 * before the add event is fired for the new last row.
	 */
	public void add(ItemRenderer item) {
		int ofs = items.size();
		items.add(item);
		fitBoundingDimension(item);
		resetSelection();
		model.onIntervalAdded(ofs, ofs);
		scrollToItem(items.size() - 1, false);
	}

	public void add(ItemRenderer item, int index) {
		items.add(index, item);
		fitBoundingDimension(item);
		resetSelection();
		model.onIntervalAdded(index, index);
		scrollToItem(index, false);
	}

	/**
	 * Sorts the caller's array in place; indices outside the list are skipped, and the lowest
	 * given row is scrolled into view.
	 */
	public void deselect(int[] rows) {
		if (rows.length == 0)
			return;
		Arrays.sort(rows);
		for (int i = rows.length - 1; i >= 0; i--) {
			int index = rows[i];
			if (isValidIndex(index))
				deselectIndex(index);
		}
		scrollToItem(rows[0], false);
		repaintClientArea();
	}

	public void deselect(int index) {
		deselect(index, index);
	}

	public void deselect(int i0, int i1) {
		// Swaps the bounds so that i0 is never above i1.
		if (i0 > i1) {
			int t = i1;
			i1 = i0;
			i0 = t;
		}
		for (int index = i1; index >= i0; index--) {
			if (isValidIndex(index))
				deselectIndex(index);
		}
		scrollToItem(i0, false);
		repaintClientArea();
	}

	public void deselectAll() {
		getSelectionModel().clearSelection();
	}

	public ItemRenderer getItem(int index) {
		return (ItemRenderer) (items.get(index));
	}

	public int getItemCount() {
		return items.size();
	}

	public ItemRenderer[] getItems() {
		return (ItemRenderer[]) items.toArray(new ItemRenderer[0]);
	}

	public ItemRenderer[] getSelection() {
		int[] selectionIndices = getSelectionIndices();
		ItemRenderer[] result = new ItemRenderer[selectionIndices.length];
		for (int i = 0; i < selectionIndices.length; i++) {
			result[i] = getItem(selectionIndices[i]);
		}
		return result;
	}

	public int getSelectionCount() {
		return getSelectedIndices().length;
	}

	public int getSelectionIndex() {
		return getSelectedIndex();
	}

	public int[] getSelectionIndices() {
		return getSelectedIndices();
	}

	@Override
	public String getToolTipText(MouseEvent evt) {
		// locationToIndex returns the nearest row, so in a non-empty list a point below the last
		// row still yields that row's text.
		int index = locationToIndex(evt.getPoint());
		if (index != -1) {
			ItemRenderer item = getItem(index);
			return item.getText();
		}
		return null;
	}

	public int getTopIndex() {
		return getFirstVisibleIndex();
	}

	public int indexOf(ItemRenderer item) {
		return indexOf(item, 0);
	}

	/**
	 * Compares by identity, not equals, and returns the first match at or after start.
	 */
	public int indexOf(ItemRenderer item, int start) {
		for (int index = start; index < items.size(); index++) {
			if (item == items.get(index)) {
				return index;
			}
		}
		return -1;
	}

	public void remove(int[] indices) {
		if (indices.length == 0)
			return;
		// Removing from the highest index down keeps the lower indices that are still to be
		// removed from shifting; each removal fires its own event.
		Arrays.sort(indices);
		for (int i = indices.length - 1; i >= 0; i--) {
			int index = indices[i];
			if (isValidIndex(index)) {
				items.remove(index);
				model.onIntervalRemoved(index, index);
			}
		}
		resetSelection();
		scrollToItem(indices[0], false);
	}

	@Override
	public void remove(int index) {
		remove(index, index);
	}

	public void remove(int i0, int i1) {
		if (i0 > i1) {
			int t = i1;
			i1 = i0;
			i0 = t;
		}
		// Only the part of the range that lies in the list is removed and reported.
		i0 = Math.max(i0, 0);
		i1 = Math.min(i1, items.size() - 1);
		if (i0 > i1)
			return;
		// One event covers the whole clipped range; e.g. remove(5, 2) on 4 items becomes 2..3 and
		// reports 2..3.
		for (int index = i1; index >= i0; index--) {
			if (isValidIndex(index)) {
				items.remove(index);
			}
		}
		resetSelection();
		model.onIntervalRemoved(i0, i1);
		scrollToItem(i0, false);
	}

	public void remove(ItemRenderer item) {
		// An item not in the list gives -1, which matches no valid index, so items is left
		// unchanged and no removal is reported.
		remove(indexOf(item));
	}

	/**
	 * Overrides Container.removeAll, so it clears the items, not any child components, and reports
	 * rows 0 to the old last index.
	 */
	@Override
	public void removeAll() {
		int lastItemIndex = items.size() - 1;
		if (lastItemIndex == -1)
			return;
		Utils.clearList(items);
		model.onIntervalRemoved(0, lastItemIndex);
		resetSelection();
	}

	public void select(int[] indices) {
		setSelection(indices);
	}

	public void select(int index) {
		setSelection(index);
	}

	public void select(int i0, int i1) {
		setSelection(i0, i1);
	}

	public void selectAll() {
		// On an empty list the range is 0..-1, but setSelection returns before touching the
		// selection model.
		setSelection(0, getItemCount() - 1);
	}

	public void setItem(int index, ItemRenderer item) {
		items.set(index, item);
		model.onIntervalChanged(index, index);
		scrollToItem(index, false);
	}

	public void setItems(ItemRenderer[] items) {
		if (this.items.size() > 0) {
			// items.clear() don't generate events
			int lastItemIndex = this.items.size() - 1;
			Utils.clearList(this.items);
			model.onIntervalRemoved(0, lastItemIndex);
		}
		if (items.length > 0) {
			// addAll copies the array's elements into the list, so later changes to the caller's
			// array do not affect it.
			this.items.addAll(Arrays.asList(items));
			model.onIntervalAdded(0, items.length - 1);
		}
		resetSelection();
	}

	public void setMenu(JPopupMenu menu) {
		addMouseListener(new PopupMenuMouseListener(menu));
	}

	/**
	 * Null or empty input clears the selection. In multi mode the rows are added to any existing
	 * selection without clearing it first and without scrolling.
	 */
	public void setSelection(int[] rows) {
		if (rows == null || rows.length == 0)
			deselectAll();
		else {
			if (isSingleSelection()) {
				setSelection(rows[0]);
			}
			else {
				for (int i = 0; i < rows.length; i++)
					addSelectionInterval(rows[i], rows[i]);
			}
		}
	}

	public void setSelection(ItemRenderer[] items) {
		setSelection(indicesOf(items));
	}

	public void setSelection(int index) {
		setSelection(index, index);
	}

	public void setSelection(int i0, int i1) {
		// With no items there is nothing to select, so neither the selection model nor the scroll
		// position is touched.
		if (getItemCount() == 0)
			return;
		getSelectionModel().setSelectionInterval(i0, i1);
		scrollToItem(i0, false);
	}

	public void setTopIndex(int index) {
		scrollToItem(index, true);
	}

	public void showSelection() {
		scrollToItem(getSelectionIndex(), false);
	}

	/**
	 * Firing cellRenderer with a null old value always counts as a change, so listeners such as
	 * the list UI recompute cell sizes; initiator lets listeners recognise this self-fired event.
	 */
	final void refreshRenderer() {
		if (!rendererDirty)
			return;
		this.initiator = true;
		rendererDirty = false;
		firePropertyChange("cellRenderer", null, getCellRenderer());
		this.initiator = false;
	}

	final boolean isVerticalScrollShown() {
		// The list is expected to sit in a viewport whose parent is the JScrollPane, so the
		// grandparent is checked.
		Container left = getParent();
		if (left != null) {
			Container parent = left.getParent();
			if (parent != null) {
				if (parent instanceof JScrollPane) {
					JScrollPane sp = (JScrollPane) (parent);
					if (sp.getVerticalScrollBar().isVisible()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isSingleSelection() {
		return !multi;
	}

	private boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * Shifts the origin by margin and shrinks width and height by one margin; e.g. (8,8,276,138)
	 * with margin 8 becomes (16,16,268,130).
	 */
	private void applyMargin(Rectangle bounds) {
		bounds.x += margin;
		bounds.y += margin;
		bounds.width -= margin;
		bounds.height -= margin;
	}

	final int getContentWidth() {
		// E.g. listWidth 300 and margin 8 give 276 in scaled mode.
		int w = scaled ? listWidth - 3 * margin : maxBoundingDimension.width;
		return w;
	}

	/**
	 * Grows the unscaled content size to take in the item's preferred size.
	 */
	private void fitBoundingDimension(ItemRenderer item) {
		Dimension size = item.getPreferredSize();
		maxBoundingDimension = maxBoundingDimension == null ? new Dimension(size)
				: new Dimension(Math.max(maxBoundingDimension.width, size.width),
						Math.max(maxBoundingDimension.height, size.height));
	}

	private int[] indicesOf(ItemRenderer[] items) {
		int[] indices = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			indices[i] = indexOf(items[i]);
		}
		return indices;
	}

	/**
	 * Invalid indices do nothing; the rectangle uses the item's unscaled preferred size at the
	 * row's location.
	 */
	private void scrollToItem(int index, boolean toTop) {
		if (isValidIndex(index)) {
			Point point = indexToLocation(index);
			Dimension size = getItem(index).getPreferredSize();
			scrollRectToVisible(new Rectangle(point, size));
		}
	}

	private void resetSelection() {
		deselectAll();
	}

	private void deselectIndex(int index) {
		getSelectionModel().removeSelectionInterval(index, index);
	}

	private int getScaledHeight(Dimension originalSize, int contentWidth) {
		int height = originalSize.height;
		if (scaled) {
			// Height is scaled by contentWidth over the original width; e.g. a 200x100 item with
			// content width 276 gives 138.
			height = (int) (float) ((float) originalSize.height * contentWidth / originalSize.getWidth());
		}
		return height;
	}

	/**
	 * Checks every cell's bounds in a linear scan and collects the indices in ascending order.
	 */
	private int[] indicesIntersecting(Rectangle bounds) {
		List indices = new ArrayList();
		int count = getItemCount();
		for (int i = 0; i < count; i++) {
			Rectangle r2 = getCellBounds(i, i);
			if (bounds.intersects(r2)) {
				indices.add(Integer.valueOf(i));
			}
		}
		int[] result = new int[indices.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Integer) (indices.get(i))).intValue();
		}
		return result;
	}

	/**
	 * Bounds start at (margin, margin) with the content width and scaled height, and scale is
	 * contentWidth over item width; e.g. 276/200 = 1.38, so scale times width equals the content
	 * width.
	 */
	private CachedCell layoutItem(ItemRenderer item) {
		Dimension size = item.getPreferredSize();
		int contentWidth = getContentWidth();
		int height = getScaledHeight(size, contentWidth);
		Rectangle bounds = new Rectangle(margin, margin, contentWidth, height);
		float scale = 1;
		if (scaled) {
			scale = (float) contentWidth / size.width;
		}
		CachedCell cachedItem = new CachedCell(this, bounds, scale);
		return cachedItem;
	}

	/**
	 * Paints the item's background, its content and an outline; selected items get an outline
	 * as wide as the spacing.
	 */
	final void paintItem(Graphics2D g, ItemRenderer item, int index, boolean selected) {
		if (item == null) return;
		
		Dimension d = item.getPreferredSize();
		// The background covers the item's unscaled preferred size from the cell origin.
		Rectangle bounds = new Rectangle(0, 0, d.width, d.height);
		if (allItems != null) {
			allItems.paint(g, bounds);
		}
		else {
			g.setColor(getBackground());
			g.fill(bounds);
		}
		CachedCell cachedItem = layoutItem(item);
		bounds = cachedItem.bounds;
		// The outline is copied before applyMargin changes bounds, so it keeps the unshifted
		// position.
		Rectangle outline = new Rectangle(bounds);
		applyMargin(bounds);
		item.drawCell(g, bounds, cachedItem.getScale(), selected);
		if (selected) {
			g.setStroke(new BasicStroke(spacing));
		}
		else {
			g.setStroke(new BasicStroke(1));
		}
		g.setColor(Color.DARK_GRAY);
		// The outline is widened by one margin; e.g. bounds (8,8,276,138) with margin 8 draw a
		// rectangle of (8,8,284,146).
		g.draw(new Rectangle(outline.x, outline.y, outline.width + margin, outline.height + margin));
	}
}
