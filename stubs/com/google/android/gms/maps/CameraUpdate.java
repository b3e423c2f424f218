// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: a camera move of the
// stand-in map model, either to a given position or to fit bounds in a size (Web Mercator maths).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MAX_ZOOM = 21f;
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera this update gives on the map; bounds without a size use the map view's size. */
    CameraPosition apply(GoogleMap map) {
        if (bounds == null) {
            return position;
        }
        int w = width;
        int h = height;
        if (w == 0 && h == 0) {
            w = map.view.getWidth();
            h = map.view.getHeight();
            if (w == 0 || h == 0) {
                throw new IllegalStateException("Map size can't be 0. Layout has not yet occurred for the map view.");
            }
        }
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double tile = 256 * map.view.getResources().getDisplayMetrics().density;
        double zoom = Math.min(Math.log(Math.max(w - 2 * padding, 1) / ((east - west) * tile)),
                Math.log(Math.max(h - 2 * padding, 1) / ((south - north) * tile))) / Math.log(2);
        zoom = Math.max(0, Math.min(MAX_ZOOM, zoom));
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2 * 360 - 180);
        return new CameraPosition(centre, (float) zoom, 0, 0);
    }
}
