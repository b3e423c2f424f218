// Stand-in for Google Play services' com.google.android.gms.wearable.MessageEvent.
package com.google.android.gms.wearable;

/**
 * A plain class built only inside this package and with no getRequestId, unlike the library's
 * MessageEvent interface.
 */
public final class MessageEvent {
    private final String path;
    private final byte[] data;
    private final String sourceNodeId;

    MessageEvent(String path, byte[] data, String sourceNodeId) {
        this.path = path;
        this.data = data;
        this.sourceNodeId = sourceNodeId;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }
}
