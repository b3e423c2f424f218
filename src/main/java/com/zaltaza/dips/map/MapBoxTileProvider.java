/*
 * Supplies map tiles by asking the owning wrapper for image bytes, picking the reader from its
 * sourceType, and wraps the bytes in a Tile of the wrapper's size.
 */
package com.zaltaza.dips.map;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

final class MapBoxTileProvider implements TileProvider {
		final MapBoxTileProviderWrapper owner;

		MapBoxTileProvider(MapBoxTileProviderWrapper owner) {
			this.owner = owner;
		}

		@Override
		public final Tile getTile(int x, int y, int zoom) {
        	byte[] image = null;
        	if (owner.flipY)
        		y = (1 << zoom) - y - 1;
        	// 0 uses readTileData and 1 uses readImageTile; any other value leaves image null, so
        	// NO_TILE is returned, as it is when a reader yields null.
        	switch (owner.sourceType) {
        	case 0:
        		image = owner.readTileData(x, y, zoom);
        		break;
        	case 1:
        		image = owner.readImageTile(x, y, zoom);
        		break;
        	}
        	
    		return image != null ? new Tile(owner.tileWidth, owner.tileHeight, image) : NO_TILE;
		}
	}
