// Stand-in for Google Play services' com.google.android.gms.wearable.PutDataRequest: a path and
// the bytes to store there.
package com.google.android.gms.wearable;

public final class PutDataRequest {
    final String path;
    final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }
}
