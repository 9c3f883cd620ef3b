package com.galdalix.swingapp.widget;

import com.galdalix.common.Credentials2;
import com.galdalix.items.ItemStatus;

/**
 * One row of a NamedItemTableModel: the item, its status and the status icon.
 */
class NamedItemEntry {
    final NamedItemTableModel model;
    Credentials2 item;
    ItemStatus details;
    Object icon;

    NamedItemEntry(NamedItemTableModel model, Credentials2 item) {
        this.model = model;
        this.item = item;
    }

    /**
     * The row text, as the model's label provider formats the item; without one, the item's
     * display name.
     */
    @Override
    public String toString() {
        return model.labelProvider == null ? item.getDisplayName() : model.labelProvider.format(item);
    }
}
