/*
 * Serves map tiles from entries of the wrapper's open zip archive, named zoom/x/y plus extension,
 * after optionally flipping the row index. Before open() sets zipFile, every lookup throws, the
 * exception is caught and null is returned.
 */
package com.zaltaza.dips.map;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.InputStream;
import java.util.zip.ZipEntry;

final class ZipFileTileProvider implements TileProvider {
	final ZipFileTileProviderWrapper wrapper;

	ZipFileTileProvider(ZipFileTileProviderWrapper wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public final Tile getTile(int x, int y, int zoom) {
		Tile tile = null;
    	if (wrapper.flipY)
    		y = (1 << zoom) - y - 1;
    	
    	try {
	    	// Entry names have no leading slash; zoom 3, x 4, y 2 with ".png" gives "3/4/2.png".
	    	String path = String.format("%d/%d/%d%s", zoom, x, y, wrapper.fileExtension);
	    	ZipEntry zEntry = wrapper.zipFile.getEntry(path);
	    	if (zEntry != null) {
	    		InputStream inputStream = wrapper.zipFile.getInputStream(zEntry);
	    		byte[] zipData = ZipFileTileProviderWrapper.readStream(inputStream);
	    		tile = new Tile(wrapper.tileWidth, wrapper.tileHeight, zipData);
	    	} else {
	    		tile = NO_TILE;
	    	}
    	} catch (Exception e) {
    	}
    	return tile;
	}
}
