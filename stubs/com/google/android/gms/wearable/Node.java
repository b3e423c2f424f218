// Stand-in for Google Play services' com.google.android.gms.wearable.Node: a node of the
// in-process data layer.
package com.google.android.gms.wearable;

public final class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
