// Stand-in for Google Play services' com.google.android.gms.wearable.DataMapItem.
package com.google.android.gms.wearable;

/**
 * Keeps only the decoded map, whereas the library's DataMapItem also gives the item's uri through
 * getUri, which this stub lacks.
 */
public final class DataMapItem {
    private final DataMap map;

    private DataMapItem(DataMap map) {
        this.map = map;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(DataMap.fromByteArray(item.getData()));
    }

    public DataMap getDataMap() {
        return map;
    }
}
