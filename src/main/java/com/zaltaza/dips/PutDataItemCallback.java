/*
 * Result callback for a data item put. It casts the result to DataApi.DataItemResult and logs the
 * status code under the DipsLogger tag when the put failed. Success is silent, and nothing is
 * retried.
 */
package com.zaltaza.dips;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

final class PutDataItemCallback implements ResultCallback {
    final DipsLogger logger;

    PutDataItemCallback(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void onResult(Result result) {
        DataApi.DataItemResult putDataItemResult = (DataApi.DataItemResult) result;
        if (!putDataItemResult.getStatus().isSuccess()) {
            Log.e("DipsLogger", "ERROR: failed to putDataItem, status code: " + putDataItemResult.getStatus().getStatusCode());
        }
    }
}
