package com.galdalix.items;

import com.galdalix.common.Credentials2;

public interface ItemModel {
    Credentials2[] getAllItems();
    Credentials2[] getSelectedItems();

    void add(Credentials2 item);
    void remove(Credentials2[] items);
    void select(Credentials2[] items);
    ItemStatus getStatus(Credentials2 item);
    void setStatus(Credentials2 item, ItemStatus value);

    void setTooltipText(Credentials2 item, Object string);
    void showTooltipText(Credentials2 item);
}
