// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions: what a marker
// of the stand-in map is made from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    private String title;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String text) {
        title = text;
        return this;
    }

    /** The snippet shows only in the default info window, which the stand-in does not draw. */
    public MarkerOptions snippet(String text) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    /** A flat marker turns with the map; the stand-in's map never turns. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    /** Dragging needs touch gestures, which the stand-in does not take. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    String getTitle() {
        return title;
    }
}
