// Stand-in for Google Play services' com.google.android.gms.maps.model.TileProvider: where a tile
// overlay of the stand-in map gets its tiles.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** The answer for a tile that does not exist. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
