package com.zaltaza.dips.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.maps.model.TileProvider;
import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class MapBoxTileProviderWrapper implements TileProviderWrapper {

	/**
	 * Null until open() succeeds and set back to null by close(); every read method checks it
	 * before querying.
	 */
	private SQLiteDatabase database;

	/**
	 * Path handed to openDatabase; only the private constructor sets it, so a wrapper built by the
	 * public constructor holds null here.
	 */
	private String dbFileName;

	private String name;

	/**
	 * Names both the per-provider preferences file and the cache subfolder that tiles are copied
	 * into.
	 */
	private String id;

	private Context context;

	// 0: MapBox "tiles" table with tile_data, 1: RMaps-style "tiles" table with image, -1: unknown
	int sourceType = -1;

	/**
	 * Default of 256 stays when open() cannot detect a layout; otherwise it is replaced by the
	 * first tile's decoded width.
	 */
	int tileWidth = 256;

	int tileHeight = 256;

	boolean flipY;

	public MapBoxTileProviderWrapper(Context context) {
		// New providers get the current time in milliseconds as their id.
		id = "" + System.currentTimeMillis();
		// The default name is numbered one past the entry count in "DipsTileProviders".
		name = context.getString(R.string.tp_new_MapBoxTileProviderWrapper_format,
				context.getSharedPreferences("DipsTileProviders", Context.MODE_PRIVATE).getAll()
						.size() + 1);
		this.context = context;
	}

	/**
	 * Used only by fromSharedPreferences to restore a saved provider.
	 */
	private MapBoxTileProviderWrapper(Context context, String id, String name, String dbFileName, boolean flipY) {
		this.id = id;
		this.dbFileName = dbFileName;
		this.name = name;
		this.flipY = flipY;
		this.context = context;
	}

	public static MapBoxTileProviderWrapper fromSharedPreferences(Context context, String id) {
		SharedPreferences sp = context.getSharedPreferences(String.format("DipsTileProvider_%s", id), Context.MODE_PRIVATE);
		// Missing keys give a null name and dbFileName and a flipY of false.
		return new MapBoxTileProviderWrapper(context, id, sp.getString("name", null), sp.getString("dbFileName", null), sp.getBoolean("flipY", false));
	}

	@Override
	public final String getTileUri(int tileX, int tileY, int zoom) {
		// Stays null when sourceType is -1, because neither case runs, and also when the tile row
		// is missing or empty; the method then returns null.
		byte[] blob = null;
		int y = tileY;
		// Reverses the row order.
		if (flipY) {
			// For example, zoom 3 has 8 rows, so row 2 becomes 8 - 2 - 1 = 5.
			int maxYVal = (1 << zoom);
			y = maxYVal - y - 1;
		}
		switch (sourceType) {
			case 0:
				blob = readTileData(tileX, y, zoom);
				break;
			case 1:
				blob = readImageTile(tileX, y, zoom);
				break;
		}
		if (blob != null) {
			// The file is named zoom_x_y with the flipped row, so tile x 4 at zoom 3, requested as
			// row 2 with flipY set, becomes "3_4_5".
			File tileFile = new File(context.getCacheDir().getAbsolutePath() + "/" + id,
					String.format("%d_%d_%d", zoom, tileX, y));
			// An existing file is reused, so each tile is written at most once until close()
			// removes the folder.
			if (!tileFile.exists()) {
				tileFile.getParentFile().mkdirs();
				try {
					FileUtility
							.writeStreamToFile(
									new ByteArrayInputStream(blob), tileFile);
				} catch (IOException e) {
					Log.e("MapBoxTileProvider", "Unable to write " + tileFile.getAbsolutePath(), e);
					// The partial file is removed so that the exists() check on a later call does
					// not pick it up.
					tileFile.delete();
					return null;
				}
			}
			return "file://" + tileFile.getAbsolutePath();
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public final void open() throws IOException {
		// The SDK level selects the IOException constructor below; the cause is attached only on
		// API level 9 or higher.
		int version = Build.VERSION.SDK_INT;
		try {
			database = SQLiteDatabase.openDatabase(dbFileName, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// Only the first row is read; its columns decide the layout.
			Cursor cursor = database.rawQuery("SELECT * FROM tiles LIMIT 1", null);
			int tileDataColIndex = cursor.getColumnIndex("tile_data");
			byte[] blob = null;
			// tile_data is checked first, so a table that has both columns counts as type 0. An
			// empty table fails moveToFirst in both branches and leaves sourceType at -1.
			if (tileDataColIndex >= 0 && cursor.moveToFirst()) {
				sourceType = 0;
				blob = cursor.getBlob(tileDataColIndex);
			} else {
				int imageColIndex = cursor.getColumnIndex("image");
				if (imageColIndex >= 0 && cursor.moveToFirst()) {
					sourceType = 1;
					blob = cursor.getBlob(imageColIndex);
				} else {
					sourceType = -1;
				}
			}
			cursor.close();

			if (sourceType >= 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inJustDecodeBounds makes the decoder fill in only the width and height, without
				// building a bitmap.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
				tileWidth = options.outWidth;
				tileHeight = options.outHeight;
			}
		} catch (Exception e) {
			// Any failure here, such as a missing file or a missing tiles table, reaches the
			// caller as an IOException.
			if (version >= 9) {
				throw new IOException(String.format("Error loading MapBox file %s: %s", dbFileName, e.getMessage()), e);
			} else {
				throw new IOException(String.format("Error loading MapBox file %s: %s", dbFileName, e.getMessage()));
			}
		}
	}

	@Override
	public final void saveToPreferences(Context context) {
		// Writes the keys that fromSharedPreferences reads back, plus id and the class name.
		SharedPreferences sp = context.getSharedPreferences(String.format("DipsTileProvider_%s", id), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("id", id);
		editor.putString("class", MapBoxTileProviderWrapper.class.getName());
		editor.putBoolean("flipY", flipY);
		editor.putString("name", name);
		editor.putString("dbFileName", dbFileName);
		editor.commit();
	}

	@Override
	public final Map getMetadata() {
		// Stays null for an unknown layout, so the caller gets null rather than an empty map.
		TreeMap<String, String> ret = null;
		switch (sourceType) {
			case 0:
				ret = readMetadata();
				break;
			case 1:
				ret = new TreeMap<>();
				ret.put("database type", "RMaps sqlite");
				break;
		}
		if (ret != null) {
			// add extra info
			int[] zoomRange = readZoomRange();
			// Either bound stays 0 when its zoom query fails.
			ret.put("min zoom", "" + zoomRange[0]);
			ret.put("max zoom", "" + zoomRange[1]);
			ret.put("tile count", "" + countTiles());
			ret.put("tile size", String.format("%dx%dpx", tileWidth, tileHeight));
			ret.put("database version", "" + database.getVersion());
		}
		return ret;
	}

	private TreeMap<String, String> readMetadata() {
		TreeMap<String, String> ret = new TreeMap<>();
		ret.put("database type", "MapBox sqlite");
		if (database != null) {
			// Each metadata row adds one name/value pair; a row that fails is logged and skipped.
			Cursor cursor = database.rawQuery("SELECT * FROM metadata", null);
			while (cursor.moveToNext()) {
				try {
					ret.put(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("value")));
				} catch (Exception e) {
					Log.e("MapBoxTileProvider", "Error fetching mapbox metadata", e);
				}
			}
			cursor.close();
		}
		return ret;
	}

	private int[] readZoomRange() {
		int[] zoomRange = new int[2];
		switch (sourceType) {
			case 0:
				try {
					// The first row of the ascending order is the lowest zoom_level; the
					// descending query below gives the highest.
					SQLiteStatement stat = database.compileStatement("SELECT DISTINCT zoom_level FROM tiles ORDER BY zoom_level ASC LIMIT 1;");
					zoomRange[0] = (int) stat.simpleQueryForLong();
					stat.close();

					stat = database.compileStatement("SELECT DISTINCT zoom_level FROM tiles ORDER BY zoom_level DESC LIMIT 1;");
					zoomRange[1] = (int) stat.simpleQueryForLong();
					stat.close();
				} catch (SQLException e) {
					// ignore
				}
				// falls through to the RMaps-style query as well
			case 1:
				try {
					// The largest z gives the lowest zoom: stored z values from 5 to 12 give zooms
					// from 12 down to 5, so the minimum is 17 - 12 = 5. If the table has no z
					// column, the statement throws and the values read above are kept.
					SQLiteStatement stat = database.compileStatement("SELECT DISTINCT 17 - z FROM tiles ORDER BY z DESC LIMIT 1;");
					zoomRange[0] = (int) stat.simpleQueryForLong();
					stat.close();

					stat = database.compileStatement("SELECT DISTINCT 17 - z FROM tiles ORDER BY z ASC LIMIT 1;");
					zoomRange[1] = (int) stat.simpleQueryForLong();
					stat.close();
				} catch (SQLException e) {
					// ignore
				}
				break;
		}
		return zoomRange;
	}

	private long countTiles() {
		// Stays 0 for an unknown layout or a failed count.
		long ret = 0;
		switch (sourceType) {
			case 1:
			case 0:
				try {
					SQLiteStatement stat = database.compileStatement("SELECT COUNT(*) FROM tiles");
					ret = stat.simpleQueryForLong();
					stat.close();
				} catch (SQLException e) {
					// ignore
				}
				break;
		}
		return ret;
	}

	/**
	 * Returns null when the database is not open, when no row matches, or when the blob is empty;
	 * failures are logged rather than thrown.
	 */
	final byte[] readTileData(int x, int y, int z) {
		byte[] ret = null;
		if (database != null && database.isOpen()) {
			Cursor cr = null;
			try {
				// query db
				String query = "SELECT tile_data FROM tiles WHERE tile_column=? AND tile_row=? AND zoom_level=?";
				String[] args = new String[] { String.valueOf(x), String.valueOf(y), String.valueOf(z) };
				cr = database.rawQuery(query, args);
				if (!cr.moveToFirst()) {
					cr.close();
					return null;
				}
				// read data
				ret = cr.getBlob(cr.getColumnIndexOrThrow("tile_data"));
				cr.close();
				// An empty blob is treated the same as a missing tile.
				if (ret != null && ret.length == 0) {
					return null;
				}
			} catch (Exception e) {
				Log.e("MapBoxTileProvider", String.format("Error fetching tile x:%d, y:%d, z:%d", x, y, z), e);
			}
		}
		return ret;
	}
	/**
	 * @return image data of the tile, or null if there is none
	 */
	public final byte[] readImageTile(final int x, final int y, final int z) {
		byte[] ret = null;

		// For zoom 5 the query asks for z = 12.
		if (database != null && database.isOpen()) {
			Cursor cr = null;
			try {
				// query db
				String query = "SELECT image FROM tiles WHERE x = ? AND y = ? AND z = ?";
				// z is looked up as 17 minus the zoom.
				String[] args = new String[] { String.valueOf(x), String.valueOf(y), "" + (17 - z) };
				cr = database.rawQuery(query, args);
				if (!cr.moveToFirst()) {
					cr.close();
					return null;
				}
				// read data
				ret = cr.getBlob(cr.getColumnIndexOrThrow("image"));
				cr.close();
				if (ret != null && ret.length == 0) {
					return null;
				}
			} catch (Exception e) {
				Log.e("MapBoxTileProvider", String.format("Error fetching tile x:%d, y:%d, z:%d", x, y, z), e);
			}
		}
		return ret;
	}

	@Override
	public final void close() {
		// The field is cleared so that the read methods' null checks see the database as closed.
		if (database != null) {
			database.close();
			database = null;
		}
		// Removes the tiles that getTileUri copied; later calls write them again from the
		// database.
		File tileCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/" + id);
		if (tileCacheDir.exists()) {
			FileUtility.deleteRecursively(tileCacheDir);
		}
	}

	@Override
	public final TileProvider createTileProvider() {
		// The tile provider is handed this wrapper.
		return new MapBoxTileProvider(this);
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
