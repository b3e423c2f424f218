package com.zaltaza.dips.map;

import android.content.Context;

import com.google.android.gms.maps.model.TileProvider;

import java.io.IOException;
import java.util.Map;

/**
 * Controller interface for a TileProvider.
 */
public interface TileProviderWrapper {
	/**
	 * 
	 * @return new TileProvider instance
	 */
	public abstract TileProvider createTileProvider();

	/**
	 * Gets the user-friendly name for this provider
	 */
	public abstract String getName();
	/**
	 * Tile size in pixels, passed to every Tile returned. ZipFileTileProviderWrapper starts at
	 * 256x256 and replaces both with the first tile's bounds in open().
	 */
	public abstract int getTileWidth();
	public abstract int getTileHeight();
	/**
	 * Gets the ID that uniquely identifies this provider
	 */
	public abstract String getId();

	/**
	 * Opens the provider to load resources.
	 * 
	 * @throws IOException
	 *             if the provider is unable to read from its data source
	 */
	public abstract void open() throws IOException;
	
	/**
	 * Closes the provider, releases resources.
	 */
	public abstract void close();
	
	/**
	 * Gets the URI for the tile at given x,y,zoom coordinates
	 */
	public abstract String getTileUri(int x, int y, int zoom);

	/**
	 * Saves the provider details to SharedPreferences, under the provider id.
	 * 
	 * @param context
	 */
	public abstract void saveToPreferences(Context context);
	
	/**
	 * Gets the metadata map.
	 * 
	 * @return map of string key-value pairs
	 */
	public abstract Map getMetadata();

}
