/*
 * Builds map tiles from image bytes the owning wrapper reads, after optionally flipping the row
 * index.
 */
package com.zaltaza.dips.map;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

final class RMapsTileProvider implements TileProvider {
	
	final RMapsTileProviderWrapper owner;

	RMapsTileProvider(RMapsTileProviderWrapper owner) {
		this.owner = owner;
	}

	@Override
	public final Tile getTile(int x, int y, int zoom) {
		Tile tile = null;
    	if (owner.flipY)
    		y = (1 << zoom) - y - 1;
		try {
    		byte[] image = owner.readImageTile(x, y, zoom);
    		// Null bytes give NO_TILE; any exception leaves tile null, which is returned.
    		tile = image != null ? new Tile(owner.tileWidth, owner.tileHeight, image) : NO_TILE;
		} catch (Exception e) {
		}
		return tile;
	}
}
