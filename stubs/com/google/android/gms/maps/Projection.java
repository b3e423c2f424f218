// Stand-in for Google Play services' com.google.android.gms.maps.Projection: Web Mercator maths
// between LatLng and the stand-in map view's pixels for one camera position.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    final int width;
    final int height;
    /** Size of the whole world in pixels at the camera's zoom: 256 dp tiles, 2^zoom of them across. */
    final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        // Tilt and bearing are ignored here, unlike the real projection, which follows both.
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the north edge (85.05 degrees). */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511287798, Math.min(85.0511287798, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    /** World pixel of the left and top screen edges. */
    double left() {
        return mercatorX(camera.target.longitude) * worldSize - width / 2.0;
    }

    double top() {
        return mercatorY(camera.target.latitude) * worldSize - height / 2.0;
    }

    public LatLng fromScreenLocation(Point point) {
        double y = Math.max(0, Math.min(1, (top() + point.y) / worldSize));
        return new LatLng(latitude(y), (left() + point.x) / worldSize * 360 - 180);
    }

    /** The screen point of the copy of the world nearest the camera. */
    public Point toScreenLocation(LatLng latLng) {
        double dx = mercatorX(latLng.longitude) - mercatorX(camera.target.longitude);
        dx -= Math.round(dx);
        double y = mercatorY(latLng.latitude) * worldSize - top();
        return new Point((int) Math.round(dx * worldSize + width / 2.0), (int) Math.round(y));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, height)));
    }
}
