package com.galdalix.items;

import com.galdalix.common.Credentials2;

public class ItemModels {
    
    public static void removeItem(ItemModel model, Credentials2 item) {
        model.remove(new Credentials2[]{item});
    }

    public static void selectItem(ItemModel model, Credentials2 item) {
        model.select(new Credentials2[]{item});
    }

    private ItemModels() {
    }
}
