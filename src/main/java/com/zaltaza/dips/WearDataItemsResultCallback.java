/*
 * Result callback for a query of stored data items. It keeps the map with the largest timeModified
 * and routes it by the shared flag, either to updateSharedData or to handleConfig.
 */
package com.zaltaza.dips;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

/**
 * Loads the newest stored map into the watch: the shared rock type and comment, or the phone's
 * view settings. With no stored settings the watch runs in its current modes.
 */
final class WearDataItemsResultCallback implements ResultCallback {
    final WearLoggerActivity activity;
    final boolean shared;

    WearDataItemsResultCallback(WearLoggerActivity activity, boolean shared) {
        this.activity = activity;
        this.shared = shared;
    }

    @Override
    public final void onResult(Result result) {
        // The query result must be a DataItemBuffer, because the cast fails otherwise.
        DataItemBuffer items = (DataItemBuffer) result;
        DataMap newest = null;
        for (int i = 0; i < items.getCount(); i++) {
            DataMap map = DataMapItem.fromDataItem(items.get(i)).getDataMap();
            // The strict comparison keeps the first of equal times: for 10, 30 and 30, the first
            // 30 wins. A map without the key reads as 0.
            if (newest == null || newest.getLong("timeModified") < map.getLong("timeModified")) {
                newest = map;
            }
        }
        // Closed once, after the loop has taken the newest map out.
        items.close();
        if (shared) {
            // Shared data with no stored item changes nothing.
            if (newest != null) {
                activity.updateSharedData(newest);
            }
        } else if (newest != null) {
            activity.handleConfig(newest);
        } else {
            // With no stored settings, the current modes are reapplied so the watch still starts
            // up.
            activity.applyMode(activity.dipMode, activity.viewMode, activity.remoteMode);
        }
    }
}
