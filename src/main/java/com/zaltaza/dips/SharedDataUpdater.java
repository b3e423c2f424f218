/*
 * Carries a DataMap to the UI thread, where run passes it unchanged to updateSharedData;
 * WearDataItemsResultCallback calls the same method for stored items.
 */
package com.zaltaza.dips;

import com.google.android.gms.wearable.DataMap;

/**
 * Applies a changed data item holding the shared rock type and comment on the UI thread.
 */
final class SharedDataUpdater implements Runnable {
    final WearLoggerActivity activity;
    final DataMap map;

    SharedDataUpdater(WearLoggerActivity activity, DataMap map) {
        this.activity = activity;
        this.map = map;
    }

    @Override
    public final void run() {
        activity.updateSharedData(map);
    }
}
