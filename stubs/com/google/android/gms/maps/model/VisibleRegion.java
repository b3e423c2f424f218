// Stand-in for Google Play services' com.google.android.gms.maps.model.VisibleRegion: the points at
// the bottom corners of the stand-in map view.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng nearRight;

    /**
     * The real class also has farLeft, farRight and latLngBounds.
     */
    public VisibleRegion(LatLng nearLeft, LatLng nearRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
    }
}
