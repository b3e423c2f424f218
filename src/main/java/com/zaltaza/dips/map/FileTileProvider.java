/*
 * Serves map tiles from a directory tree laid out as root/zoom/x/y plus extension, using the
 * owning wrapper's root, extension, tile size and row-flip setting.
 */
package com.zaltaza.dips.map;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.zaltaza.dips.FileUtility;

import java.io.File;
import java.io.IOException;

final class FileTileProvider implements TileProvider {
		final FileTileProviderWrapper owner;

		FileTileProvider(FileTileProviderWrapper owner) {
			this.owner = owner;
		}

		@Override
		public final Tile getTile(int x, int y, int zoom) {
        	Tile tile = null;
        	// Mirrors the row index, for example at zoom 2 row 0 becomes 4-0-1=3.
        	if (owner.flipY)
        		y = (1 << zoom) - y - 1;
        	try {
        		File tilePath = new File(String.format("%s/%d/%d/%d%s", owner.rootDir, zoom, x, y, owner.fileExtension));
        		// A missing file yields NO_TILE, while a read failure leaves tile null, and that
        		// null is what gets returned.
        		tile = tilePath.exists() ? new Tile(owner.tileWidth, owner.tileHeight, FileUtility.readFileBytes(tilePath)) : NO_TILE;
			} catch (IOException e) {
			}
    		return tile;
		}
	}
