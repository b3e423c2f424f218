// Stand-in for Google Play services' com.google.android.gms.wearable.DataApi: the data items of
// the in-process data layer (WearableNetwork).
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static final class DataItemResult implements Result {
        @Override
        public Status getStatus() {
            // Always success here, and no item comes back, unlike the real result, which carries
            // the DataItem that was put.
            return Status.SUCCESS;
        }
    }

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        WearableNetwork.putDataItem(client, request);
        return new PendingResult<>(new DataItemResult());
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
        return new PendingResult<>(new DataItemBuffer(WearableNetwork.dataItems(uri)));
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        WearableNetwork.addListener(client, listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        WearableNetwork.removeListener(client, listener);
    }
}
