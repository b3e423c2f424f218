// Stand-in for Google Play services' com.google.android.gms.wearable.DataItem: a stored item of
// the in-process data layer, its uri wear://<node><path> and its bytes.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
    private final Uri uri;
    private final byte[] data;

    DataItem(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }
}
