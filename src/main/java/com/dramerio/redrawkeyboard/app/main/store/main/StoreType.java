/*
 * Lists the three store tabs as enum constants in a fixed order.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

/**
 * The three store tabs. Stored by ordinal and by name, so keep the order and names.
 */
public enum StoreType {
    THEME,
    STICKER,
    PERSONALIZE
}
