/*
 * Holds the saved settings of an SQLite tile database with an image column keyed by x, y and z,
 * and can open that file read-only and fetch single tile images through readImageTile. getTileUri
 * and getMetadata always return null. Settings, including the tile size, are written to a
 * SharedPreferences file named after id, and fromSharedPreferences restores them from that file.
 */
package com.zaltaza.dips.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.google.android.gms.maps.model.TileProvider;
import com.zaltaza.dips.R;

import java.io.IOException;
import java.util.Map;

/**
 * RMaps data provider implementation.
 * Compatibility class. Not usable.
 */
@Deprecated
public class RMapsTileProviderWrapper implements TileProviderWrapper {

	int tileWidth = 256;

	int tileHeight = 256;

	boolean flipY;

	private SQLiteDatabase database;

	private String dbFileName;

	private String name;

	private String id;

	private int[] zoomRange = null;

	public RMapsTileProviderWrapper(Context context) {
		id = "" + System.currentTimeMillis();
		// The default name is numbered with the current count of entries in "DipsTileProviders".
		name = context.getString(R.string.tp_new_RMapsTileProviderWrapper_format,
				context.getSharedPreferences("DipsTileProviders", Context.MODE_PRIVATE).getAll()
						.size());
	}

	/**
	 * No Context is kept; only fromSharedPreferences uses this constructor.
	 */
	private RMapsTileProviderWrapper(String id, String name, String dbFileName, boolean flipY) {
		this.id = id;
		this.dbFileName = dbFileName;
		this.name = name;
		this.flipY = flipY;
	}

	public static RMapsTileProviderWrapper fromSharedPreferences(Context context, String id) {
		SharedPreferences sp = context.getSharedPreferences(String.format("DipsTileProvider_%s", id), Context.MODE_PRIVATE);
		// tileWidth and tileHeight are not read back, so a restored provider keeps the 256
		// defaults.
		return new RMapsTileProviderWrapper(id, sp.getString("name", null), sp.getString("dbFileName", null), sp.getBoolean("flipY", false));
	}

	@Override
	public final String getTileUri(int tileX, int tileY, int zoom) {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public final void open() throws IOException {
		int version = Build.VERSION.SDK_INT;
		try {
			// Only opens the file; the tables are not checked until a tile is read.
			database = SQLiteDatabase.openDatabase(dbFileName, null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			// The cause is attached only on API level 9 or higher.
			if (version >= 9) {
				throw new IOException(String.format("Error loading MapBox file %s: %s", dbFileName, e.getMessage()), e);
			} else {
				throw new IOException(String.format("Error loading MapBox file %s: %s", dbFileName, e.getMessage()));
			}
		}
	}

	@Override
	public final void saveToPreferences(Context context) {
		SharedPreferences sp = context.getSharedPreferences(String.format("DipsTileProvider_%s", id), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("id", id);
		editor.putString("class", RMapsTileProviderWrapper.class.getName());
		editor.putBoolean("flipY", flipY);
		editor.putString("name", name);
		editor.putInt("tileWidth", tileWidth);
		editor.putInt("tileHeight", tileHeight);
		editor.putString("dbFileName", dbFileName);
		editor.commit();
	}

	@Override
	public final Map getMetadata() {
		return null;
	}

	/**
	 * @return image data of the tile, or null if there is none
	 */
	public final byte[] readImageTile(final int x, final int y, final int z) {
		byte[] ret = null;
		if (database != null && database.isOpen()) {
			Cursor cr = null;
			try {
				// query db
				String query = "SELECT image as ret FROM tiles WHERE x = ? AND y = ? AND z = ?";
				// For example, zoom 5 is looked up as z = 12.
				String[] args = new String[] { String.valueOf(x), String.valueOf(y), "" + (17 - z) };
				cr = database.rawQuery(query, args);
				if (cr == null) {
					return ret;
				}
				if (!cr.moveToFirst()) {
					cr.close();
					return null;
				}
				// read data
				ret = cr.getBlob(cr.getColumnIndexOrThrow("ret"));
				cr.close();
				if (ret != null && ret.length == 0) {
					return null;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the database if the object is collected while it is still open.
		if (database != null) {
			database.close();
		}
		super.finalize();
	}

	@Override
	public final void close() {
		// The reference is kept after closing, and the isOpen check makes repeated calls do
		// nothing.
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	@Override
	public final TileProvider createTileProvider() {
		return new RMapsTileProvider(this);
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final int getTileWidth() {
		return tileWidth;
	}

	@Override
	public final int getTileHeight() {
		return tileHeight;
	}

	@Override
	public final String getId() {
		return id;
	}

}
