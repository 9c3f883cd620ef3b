package com.galdalix.items;

import com.galdalix.common.Credentials2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemListModel implements ItemModel {

    @Override
    public final void add(Credentials2 item) {
        items.remove(item);
        items.add(item);
    }

    @Override
    public final Credentials2[] getAllItems() {
        return toItemArray(items);
    }

    @Override
    public final Credentials2[] getSelectedItems() {
        return toItemArray(selectedItems);
    }

    @Override
    public final void remove(Credentials2[] items2remove) {
        items.removeAll(Arrays.asList(items2remove));
    }

    @Override
    public final void select(Credentials2[] items2select) {
        selectedItems.clear();
        selectedItems.addAll(Arrays.asList(items2select));
    }

    public final Identifiable getKind(Credentials2 item) {
        return (Identifiable)kinds.get(item.getId());
    }

    @Override
    public final ItemStatus getStatus(Credentials2 item) {
        return (ItemStatus)statuses.get(item.getId());
    }

    public final String getTooltipText(Credentials2 item) {
        return (String)tooltips.get(item.getId());
    }

    public void setKind(Credentials2 item, Identifiable value) {
        putValue(kinds, item, value);
    }

    @Override
    public void setStatus(Credentials2 item, ItemStatus value) {
        putValue(statuses, item, value);
    }

    @Override
    public void setTooltipText(Credentials2 item, Object string) {
        putValue(tooltips, item, string);
    }

    @Override
    public void showTooltipText(Credentials2 item) {
    }

    private List items;
    private List selectedItems;

    private Map kinds;
    private Map statuses;
    private Map tooltips;

    public ItemListModel() {
        items = new ArrayList();
        selectedItems = new ArrayList();
        kinds = new HashMap();
        statuses = new HashMap();
        tooltips = new HashMap();
    }

    // A null value removes the entry for the item.
    public void putValue(Map map, Credentials2 item, Object value) {
        if(value == null) {
            map.remove(item.getId());
        } else {
            map.put(item.getId(), value);
        }
    }

    private static Credentials2[] toItemArray(List list) {
        return (Credentials2[])list.toArray(new Credentials2[list.size()]);
    }
}
