// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a marker of the
// stand-in map (GoogleMap), shown as an icon view placed at its projected point; tapping the view
// opens its info window.
package com.google.android.gms.maps.model;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;
    private final ImageView view;

    /** Stand-in glue: made by GoogleMap.addMarker with the view it adds to the map. */
    public Marker(GoogleMap map, MarkerOptions options, ImageView view) {
        this.map = map;
        this.options = options;
        this.view = view;
        // With no icon the view stays empty, unlike the real marker, which draws the default pin.
        if (options.icon != null) {
            view.setImageBitmap(options.icon.bitmap);
        }
        view.setContentDescription(options.getTitle());
        view.setTag(this);
    }

    /** Stand-in glue: puts the icon so that its anchor lies on the marker's screen point. */
    public void place(Projection projection) {
        Point point = projection.toScreenLocation(options.position);
        int width = options.icon != null ? options.icon.bitmap.getWidth() : 0;
        int height = options.icon != null ? options.icon.bitmap.getHeight() : 0;
        view.setX(point.x - options.anchorU * width);
        view.setY(point.y - options.anchorV * height);
    }

    public void remove() {
        if (isInfoWindowShown()) {
            map.showInfoWindow(null);
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
