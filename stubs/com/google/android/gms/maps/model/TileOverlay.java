// Stand-in for Google Play services' com.google.android.gms.maps.model.TileOverlay: a tile layer of
// the stand-in map (GoogleMap), which fetches and shows its tiles.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
    private final GoogleMap map;

    /** Stand-in glue: made by GoogleMap.addTileOverlay. */
    public TileOverlay(GoogleMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeTileOverlay(this);
    }
}
