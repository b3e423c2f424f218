/*
 * Receives the shared view-model items fetched from the wearable data layer and applies the newest
 * one to the logger. NodeCountResultCallback starts the fetch and is passed in so this class can
 * reach the logger.
 */
package com.zaltaza.dips;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

final class DataItemsResultCallback implements ResultCallback {

	final NodeCountResultCallback parent;

	DataItemsResultCallback(NodeCountResultCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void onResult(Result result) {
		DataItemBuffer items = (DataItemBuffer) result;
		// Keep the most recently modified data map
		DataMap resultMap = null;
		for (int i = 0; i < items.getCount(); i++) {
			DataMap thisMap = DataMapItem.fromDataItem(items.get(i)).getDataMap();
			// The strict comparison keeps the earlier item on a tie, so timeModified values 5, 9,
			// 9 keep the first 9.
			if ((resultMap == null) || (resultMap.getLong("timeModified") < thisMap.getLong("timeModified"))) {
				resultMap = thisMap;
			}
		}
		// The buffer is closed before the map is applied. When there are no items, nothing is
		// applied.
		items.close();
		if (resultMap != null)
			parent.logger.applySharedViewModel(resultMap);
	}
}
