/*
 * Serves map tiles from a local directory tree laid out as root/zoom/x/y plus an extension, for
 * zoom levels 1 to 21. A new instance gets a time-based id and a numbered default name, and a
 * stored one is rebuilt from its per-id preferences file. open checks the root directory and reads
 * the pixel size of the first tile image it finds. getTileUri turns a tile coordinate into a file
 * URI, flipping y when configured. getMetadata combines the zoom range, tile count and tile size
 * with entries parsed from tilemapresource.xml or, when that file is absent, metadata.json.
 */
package com.zaltaza.dips.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.android.gms.maps.model.TileProvider;
import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileTileProviderWrapper implements TileProviderWrapper {

	private String id;

	private String name;

	/**
	 * Base of the tile tree; open fails when it is null or empty.
	 */
	String rootDir;

	/**
	 * Added after the y number and includes its dot, e.g. ".png".
	 */
	String fileExtension;

	/**
	 * Stays at 256 until open reads the real size from a sample tile.
	 */
	int tileWidth = 256;

	int tileHeight = 256;

	/**
	 * When set, row numbers count from the opposite edge; see getTileUri.
	 */
	boolean flipY;

	/**
	 * Both filters are built with this wrapper; this one picks image files inside x directories,
	 * and the next one picks the x directories inside a zoom directory.
	 */
	private FileFilter tileImageFilter = new TileFileFilter(this);

	private FileFilter tileDirFilter = new ZoomDirectoryFilter(this);

	public FileTileProviderWrapper(Context context) {
		// The current time in milliseconds, as decimal text, becomes the id and therefore the
		// suffix of the preferences file.
		id = System.currentTimeMillis() + "";
		// The default name is numbered one past the entry count in "DipsTileProviders".
		name = context.getString(R.string.tp_new_FileTileProviderWrapper_format, context.getSharedPreferences("DipsTileProviders", Context.MODE_PRIVATE)
				.getAll().size() + 1);
		fileExtension = ".png";
	}

	/**
	 * Used only by fromSharedPreferences; tile width and height keep their 256 defaults until open
	 * runs.
	 */
	private FileTileProviderWrapper(String id, String name, String rootDir, String fileExtension, boolean flipY) {
		this.id = id;
		this.name = name;
		this.rootDir = rootDir;
		this.fileExtension = fileExtension;
		this.flipY = flipY;
	}

	/**
	 * BoundingBox becomes "minx,miny,maxx,maxy" from its attributes, a non-empty TileSets profile
	 * attribute is stored as "profile", and other text is stored under the most recent start tag.
	 * On a parse error the stack trace is printed and the entries gathered so far are returned;
	 * the stream is closed in the finally block.
	 */
	public static Map<String,String> parseTileMapResource(InputStream in){
		Map<String,String> meta = new TreeMap();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			// A null encoding lets the parser detect the encoding from the document.
			xpp.setInput(in, null);
			String tag = null;
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
			  if(eventType == XmlPullParser.START_TAG) {
			      tag = xpp.getName();
			      if ("BoundingBox".equals(tag)){
			    	  meta.put(tag, xpp.getAttributeValue(null, "minx")+","+xpp.getAttributeValue(null, "miny")+","+xpp.getAttributeValue(null, "maxx")+","+xpp.getAttributeValue(null, "maxy"));
			      }else if ("TileSets".equals(tag)){
			    	  String profile = xpp.getAttributeValue(null, "profile");
			    	  if (!TextUtils.isEmpty(profile)){
			    		  meta.put("profile", profile);
			    	  }
			      }
			  } else if(eventType == XmlPullParser.TEXT) {
			     // Text is keyed by the last start tag seen, and repeated text for one tag is
			     // joined with spaces, e.g. "A" then "B" gives "A B"; BoundingBox text is skipped
			     // so its attribute value is kept.
			     if (tag != null && !TextUtils.isEmpty(xpp.getText()) && !"BoundingBox".equals(tag)){
			    	 String val = meta.get(tag);
			    	 val = val != null ? val+" "+xpp.getText() : xpp.getText();
			    	 meta.put(tag, val);
			     }
			  }
			  eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return meta;
	}
		

	/**
	 * Copies each non-null top-level value of json into meta as a string. For layers, keys get the
	 * layer's name as a prefix, e.g. name "roads" and key minzoom give "roadsminzoom"; a missing
	 * name means no prefix. minzoom and maxzoom are dropped for a single object but kept,
	 * prefixed, for layers.
	 */
	private static void putJsonEntries(Map<String,String> meta, boolean layer, JSONObject json){
		if (json != null){
			String prefix = "";
			if (layer){
				try {
					prefix = json.getString("name");
				} catch (JSONException e) {
				}
			}
			for (Iterator<?> itr = json.keys(); itr.hasNext();){
				String key = (String)itr.next();
				if ("minzoom".equals(key) || "maxzoom".equals(key)){
					if (!layer){
						continue;
					}
				}
				Object obj = null;
				try {
					obj = json.get(key);
				} catch (JSONException e) {
					
				}
				// JSON null values are skipped, and nested objects or arrays are stored as their
				// JSON text.
				if (obj != null && !JSONObject.NULL.equals(obj)){
					meta.put(prefix+key, obj.toString());
				}
			}
		}
	}
	
	/**
	 * Reads the whole stream as one string with line breaks dropped, then parses a single JSON
	 * value: an array is read as a list of layers, an object as one set of entries, and anything
	 * else gives an empty map. Any failure is swallowed and the entries gathered so far are
	 * returned.
	 */
	public static Map<String,String> parseMetadataJson(InputStream in){
		Map<String,String> meta = new TreeMap<String,String>();
		try {
			InputStreamReader bis = new InputStreamReader(in);
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(bis);

            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            String jsonStr = sb.toString();
            JSONTokener tokener = new JSONTokener(jsonStr);
            Object obj = tokener.nextValue();
			if (obj instanceof JSONArray){
				JSONArray json = (JSONArray)obj;
				for (int i=0; i<json.length(); ++i){
					// optJSONObject gives null for elements that are not objects, and
					// putJsonEntries ignores null.
					putJsonEntries(meta,true,json.optJSONObject(i));
				}
			}else if (obj instanceof JSONObject){
				putJsonEntries(meta,false, (JSONObject)obj);
			}
        } catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return meta;
	}
	
	/**
	 * Missing keys give null strings and flipY false; tile size is not read here, so it stays 256
	 * until open.
	 */
	public static FileTileProviderWrapper fromSharedPreferences(Context context, String id) {
		SharedPreferences prefs = context.getSharedPreferences(String.format("DipsTileProvider_%s", id), Context.MODE_PRIVATE);
		return new FileTileProviderWrapper(id, prefs.getString("name", null), prefs.getString("rootDir", null), prefs.getString("fileExtension", null),
				prefs.getBoolean("flipY", false));
	}

	/**
	 * Adds up the image files in every x directory of zoom levels 1 to 21, so the cost grows with
	 * the size of the tree; missing zoom levels add nothing.
	 */
	private long countTiles() {
		long count = 0;
		for (int j = 1; j < 22; ++j) {
			File dir = new File(String.format("%s/%d", rootDir, j));
			if (dir.exists() && dir.isDirectory()) {
				for (File subDir : dir.listFiles(tileDirFilter)) {
					count += subDir.listFiles(tileImageFilter).length;
				}
			}
		}
		return count;
	}

	/**
	 * The first existing zoom directory becomes the minimum and the last one the maximum; 0
	 * means none was found.
	 */
	private int[] findZoomLevels() {
		// Scans levels 1 to 21 and ignores gaps, e.g. directories 3, 5 and 9 give {3, 9}.
		int j = 1;
		int minZ = 0;
		int maxZ = 0;
		while (j < 22) {
			File dir = new File(rootDir + "/" + j);
			if (dir.exists() && dir.isDirectory()) {
				if (minZ == 0){
					minZ = j;
				}
				maxZ = j;
			}
			j++;
		}
		return new int[] {minZ, maxZ};
	}

	@Override
	public final String getTileUri(int x, int y, int zoom) {
		int ytile = y;
		// Flips between row numbering schemes.
		if (flipY) {
			// Rows per zoom level, e.g. zoom 3 gives n = 8, so y = 2 maps to 8 - 2 - 1 = 5.
			int n = 1 << zoom;
			ytile = n - y - 1;
		}
		// For example, root/3/4/5.png for zoom 3, x 4, y 5 and extension ".png".
		File tile = new File(String.format("%s/%d/%d/%d%s", rootDir, zoom, x, ytile, fileExtension));
		if (tile.exists()) {
			return "file://" + tile.getAbsolutePath();
		}
		return null;
	}

	@Override
	public final void open() throws IOException {
		// These messages reach the user, because the info dialog shows the exception message.
		if (TextUtils.isEmpty(rootDir)) {
			throw new IOException("Please select a tile directory");
		}
		File dir = new File(rootDir);
		if (!dir.exists() || !dir.isDirectory()) {
			throw new IOException("Tile directory not found: " + rootDir);
		}
		File sample = null;
		// Searches zoom levels upward and stops at the first image in the first non-empty x
		// directory; that one file sets the size used for all tiles.
		loopZooms: for (int j = 1; j <= 21; ++j) {
			dir = new File(String.format("%s/%d", rootDir, j));
			if (dir.exists() && dir.isDirectory()) {
				for (File subDir : dir.listFiles(tileDirFilter)) {
					File[] tiles = subDir.listFiles(tileImageFilter);
					if (tiles.length > 0) {
						sample = tiles[0];
						break loopZooms;
					}
				}
			}
		}
		if (sample == null) {
			throw new IOException("Directory contains no tile images");
		}

		final byte[] data = FileUtility.readFileBytes(sample);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without building a bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		tileWidth = options.outWidth;
		tileHeight = options.outHeight;
	}

	@Override
	public final void saveToPreferences(Context context) {
		// Writes to the same per-id file that fromSharedPreferences reads and the configure screen
		// edits; commit writes synchronously.
		SharedPreferences.Editor editor = context.getSharedPreferences(String.format("DipsTileProvider_%s", id), Context.MODE_PRIVATE).edit();
		editor.putString("id", id);
		editor.putString("class", FileTileProviderWrapper.class.getName());
		editor.putBoolean("flipY", flipY);
		editor.putString("name", name);
		editor.putInt("tileWidth", tileWidth);
		editor.putInt("tileHeight", tileHeight);
		editor.putString("fileExtension", fileExtension);
		editor.commit();
	}

	@Override
	public final Map<String, String> getMetadata() {
		// A TreeMap keeps the keys sorted, so the info dialog lists computed and parsed entries
		// alphabetically.
		Map<String, String> metadata = new TreeMap<String, String>();
		int[] minMax = findZoomLevels();
		metadata.put("min zoom", minMax[0] + "");
		metadata.put("max zoom", minMax[1] + "");
		long count = countTiles();
		metadata.put("tile count", count+"");
		// Gives the 256x256 defaults unless open has run.
		metadata.put("tile size", String.format("%dx%dpx", tileWidth, tileHeight));
		File tmr = new File(rootDir, "tilemapresource.xml");
		File md = new File(rootDir, "metadata.json");
		// tilemapresource.xml takes priority, and metadata.json is read only when it is absent;
		// putAll lets parsed entries replace computed ones that have the same key.
		if (tmr.exists()){
			try {
				metadata.putAll(parseTileMapResource(new FileInputStream(tmr)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else if (md.exists()){
			try {
				metadata.putAll(parseMetadataJson(new FileInputStream(md)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return metadata;
	}

	@Override
	public final void close() {
		// Nothing to do here

	}

	@Override
	public final TileProvider createTileProvider() {
		// Each call builds a new provider bound to this wrapper.
		return new FileTileProvider(this);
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
