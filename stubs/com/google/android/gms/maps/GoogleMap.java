// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap. The real one is a
// renderer that does not run here; this is a plain map model over the fragment's view: it keeps the
// camera, map type, markers and tile overlays, projects by Web Mercator maths (Projection), shows
// each marker and the open info window as a child view at its projected point, and shows, for the
// visible region, the tiles each overlay fetches (off the UI thread) from the app's TileProvider.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private static final ExecutorService TILE_LOADER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "map tiles");
            t.setDaemon(true);
            return t;
        }
    });

    /** The map's view: markers, the info window and tiles are its children. */
    final FrameLayout view;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private Marker infoWindowMarker;
    private View infoWindow;
    /** Each overlay's fetched tiles by "z/x/y"; a null tile is kept for a fetch that failed. */
    private final Map<TileOverlay, Map<String, Tile>> overlays = new LinkedHashMap<TileOverlay, Map<String, Tile>>();
    private final Map<TileOverlay, TileOverlayOptions> overlayOptions = new HashMap<TileOverlay, TileOverlayOptions>();

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow(null);
            }
        });
    }

    public final Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public final Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        final Marker marker = new Marker(this, options, icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap here only opens the window; with no marker-click listener set, the real
                // map also moves the camera to the marker.
                showInfoWindow(marker);
            }
        });
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        marker.place(getProjection());
        return marker;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.apply(this);
        refresh();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** Moves at once: the stand-in does not animate. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this);
        overlays.put(overlay, new HashMap<String, Tile>());
        overlayOptions.put(overlay, options);
        refresh();
        return overlay;
    }

    public final void setMapType(int type) {
        // The type is only stored; no base map is drawn, so unlike on the real map, changing the
        // type changes nothing on screen.
        mapType = type;
    }

    public final int getMapType() {
        return mapType;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** As the real one, refuses without a location permission. */
    public final void setMyLocationEnabled(boolean enabled) {
        Context c = view.getContext();
        // When this check passes, nothing is drawn, unlike the real map, which shows the location
        // dot and button.
        if (enabled && c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    /**
     * Stand-in glue for Marker: opens the marker's info window (the adapter's window, else its
     * contents in a frame), closing any other; null just closes.
     */
    public final void showInfoWindow(final Marker marker) {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
        if (marker == null) {
            return;
        }
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                // With no adapter view, no window opens, unlike the real map, which falls back to
                // a default window with the title and snippet.
                return;
            }
            FrameLayout frame = new FrameLayout(view.getContext());
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(contents);
            window = frame;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindow = window;
        infoWindowMarker = marker;
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refresh();
    }

    /** Stand-in glue for Marker. */
    public final boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    /** Stand-in glue for TileOverlay. */
    public final void removeTileOverlay(TileOverlay overlay) {
        overlays.remove(overlay);
        overlayOptions.remove(overlay);
        refresh();
    }

    /** Places markers and the info window for the camera, and shows the overlays' visible tiles. */
    private void refresh() {
        Projection projection = getProjection();
        int markerHeight = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child.getTag() instanceof Marker) {
                ((Marker) child.getTag()).place(projection);
                if (child.getTag() == infoWindowMarker) {
                    markerHeight = child.getMeasuredHeight();
                }
            } else if (child.getTag() instanceof Tile) {
                view.removeViewAt(i--);
            }
        }
        if (infoWindow != null) {
            infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Point p = projection.toScreenLocation(infoWindowMarker.getPosition());
            infoWindow.setX(p.x - infoWindow.getMeasuredWidth() / 2f);
            infoWindow.setY(p.y - infoWindow.getMeasuredHeight() - markerHeight / 2f);
        }
        int z = Math.round(camera.zoom);
        int n = 1 << z;
        double size = projection.worldSize / n;
        double left = projection.left();
        double top = projection.top();
        for (Map.Entry<TileOverlay, Map<String, Tile>> overlay : overlays.entrySet()) {
            for (int x = (int) Math.floor(left / size); x <= Math.floor((left + projection.width) / size); x++) {
                for (int y = Math.max(0, (int) Math.floor(top / size)); y <= Math.min(n - 1, Math.floor((top + projection.height) / size)); y++) {
                    int wrappedX = ((x % n) + n) % n;
                    String key = z + "/" + wrappedX + "/" + y;
                    Map<String, Tile> tiles = overlay.getValue();
                    // A key kept with a null tile is never fetched again, unlike the real map,
                    // which may ask the provider again later after a null answer.
                    if (!tiles.containsKey(key)) {
                        fetch(overlay.getKey(), tiles, key, wrappedX, y, z);
                    } else if (tiles.get(key) != null && tiles.get(key).data != null) {
                        Tile tile = tiles.get(key);
                        ImageView tileView = new ImageView(view.getContext());
                        tileView.setImageBitmap(BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length));
                        tileView.setScaleType(ImageView.ScaleType.FIT_XY);
                        tileView.setTag(tile);
                        tileView.setContentDescription(key);
                        tileView.setX((float) (x * size - left));
                        tileView.setY((float) (y * size - top));
                        view.addView(tileView, 0, new FrameLayout.LayoutParams((int) Math.ceil(size), (int) Math.ceil(size)));
                    }
                }
            }
        }
    }

    /** Fetches one tile from the overlay's provider off the UI thread, then shows it. */
    private void fetch(final TileOverlay overlay, final Map<String, Tile> tiles, final String key, final int x, final int y, final int z) {
        tiles.put(key, null);
        final TileProvider provider = overlayOptions.get(overlay).getTileProvider();
        TILE_LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Tile tile = provider.getTile(x, y, z);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (overlays.containsKey(overlay)) {
                            tiles.put(key, tile);
                            refresh();
                        }
                    }
                });
            }
        });
    }
}
