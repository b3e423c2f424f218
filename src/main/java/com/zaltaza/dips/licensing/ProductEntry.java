/*
 * Immutable record of one catalogue product: its store id, the resource ids for the row's title,
 * icon and description, and whether it is sold.
 */
package com.zaltaza.dips.licensing;

/**
 * One product of the in-app catalogue.
 */
public final class ProductEntry {
    public final String productId;
    public final int titleResId;
    public final int iconResId;
    public final int descResId;
    public final ProductType type;

    public ProductEntry(String productId, int titleResId, int iconResId, int descResId, ProductType type) {
        this.productId = productId;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.descResId = descResId;
        this.type = type;
    }
}
