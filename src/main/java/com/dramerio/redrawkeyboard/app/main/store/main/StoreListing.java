/*
 * Groups store items under one name. Because add appends, items keep insertion order and
 * duplicates are kept.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import java.util.ArrayList;
import java.util.List;

/**
 * One chip of the store catalogue: its name and its items in order.
 */
public class StoreListing {
    public final String name;
    /**
     * The list is public and mutable, so callers can also change it directly.
     */
    public final List<StoreItemInfo> items = new ArrayList<>();

    public StoreListing(String name) {
        this.name = name;
    }

    public void add(StoreItemInfo item) {
        items.add(item);
    }
}
