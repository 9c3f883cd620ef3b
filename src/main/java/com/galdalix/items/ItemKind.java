package com.galdalix.items;

public class ItemKind implements Identifiable {
    
    public static final ItemKind KIND_1 = new ItemKind(1);
    public static final ItemKind KIND_2 = new ItemKind(2);
    public static final ItemKind KIND_3 = new ItemKind(3);
    public static final ItemKind KIND_4 = new ItemKind(4);
    public static final ItemKind KIND_5 = new ItemKind(5);
    public static final ItemKind KIND_6 = new ItemKind(6);
    public static final ItemKind KIND_7 = new ItemKind(7);
    public static final ItemKind KIND_8 = new ItemKind(8);
    public static final ItemKind KIND_9 = new ItemKind(9);
    public static final ItemKind KIND_10 = new ItemKind(10);
    public static final ItemKind KIND_11 = new ItemKind(11);
    public static final ItemKind KIND_12 = new ItemKind(12);
    public static final ItemKind KIND_13 = new ItemKind(13);
    public static final ItemKind KIND_14 = new ItemKind(14);
    public static final ItemKind KIND_15 = new ItemKind(15);
    public static final ItemKind KIND_16 = new ItemKind(16);
    
    private int id;

    @Override
    public final int getId() {
        return id;
    }

    private ItemKind(int id) {
        this.id = id;
    }
}
