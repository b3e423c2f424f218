/*
 * Tile source backed by a zip archive whose tile images sit at zoom/x/y plus extension. A new
 * instance gets a time-based id and a default name, and stored ones are rebuilt by
 * fromSharedPreferences from the per-id preferences file that saveToPreferences writes. open()
 * must run before tiles, URIs or metadata are requested: it opens the archive and takes the tile
 * size from the first tile entry. getTileUri extracts single tiles into a per-provider cache
 * folder, and close() deletes that folder after closing the archive.
 */
package com.zaltaza.dips.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.TileProvider;
import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * TileProviderWrapper implementation that reads tile images from a ZIP file.
 */
public class ZipFileTileProviderWrapper implements TileProviderWrapper {
	
	/**
	 * Set by open() and reset to null by close(); ZipFileTileProvider reads it directly.
	 */
	ZipFile zipFile;
	boolean flipY;
	/**
	 * Stays 256 until open() measures a tile, because the restoring constructor does not read the
	 * stored sizes.
	 */
	int tileWidth = 256;
	int tileHeight = 256;
	String fileExtension;
	private Context context;
	private String providerId;
	private String displayName;
	private String zipFileName;
	
	public ZipFileTileProviderWrapper(Context context) {
		// The id is the current time in milliseconds, so two wrappers made in the same millisecond
		// share an id and register() rejects the second.
		this.providerId = ""+System.currentTimeMillis();
		SharedPreferences prefs = context.getSharedPreferences("DipsTileProviders", Context.MODE_PRIVATE);
		// The default name is numbered by registered providers plus one.
		this.displayName = context.getString(R.string.tp_new_ZipFileTileProviderWrapper_format, prefs.getAll().size()+1);
		// zipFileName is not set here, so open() throws until a path is supplied.
		this.fileExtension = ".png";
		this.context = context;
	}

	/**
	 * Called only by fromSharedPreferences; tile size is not restored and keeps its 256 default.
	 */
	private ZipFileTileProviderWrapper(Context context, String providerId, String name, String zipFileName, String fileExtension, boolean flipY) {
		this.context = context;
		this.providerId = providerId;
		this.displayName = name;
		this.zipFileName = zipFileName;
		this.fileExtension = fileExtension;
		this.flipY = flipY;
	}

	/**
	 * Reads all data from inputStream and returns it as a byte array.
	 */
	static byte[] readStream(InputStream inputStream) throws IOException {
		// Copies in 4096-byte chunks until read returns -1; the finally block closes both streams,
		// including the caller's, on success and on error.
		ByteArrayOutputStream bos = null;
		try {
			int len;
			byte[] buf = new byte[4096];
			bos = new ByteArrayOutputStream();
			while ((len = inputStream.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		// Closing a ByteArrayOutputStream has no effect, so its bytes are still available here.
		return bos.toByteArray();
	}

	/**
	 * Static factory method, invoked by {@link TileProviderRegistry} via reflection.
	 */
	public static ZipFileTileProviderWrapper fromSharedPreferences(Context context, String providerId) {
		SharedPreferences prefs = context.getSharedPreferences(String.format("DipsTileProvider_%s", providerId), Context.MODE_PRIVATE);
		// Missing keys give null name, zip path and extension, and flipY false.
		return new ZipFileTileProviderWrapper(context, providerId, prefs.getString("name", null), prefs.getString("zipFileName", null), prefs.getString("fileExtension", null), prefs.getBoolean("flipY", false));
	}

	private long countTileEntries() {
		long count = 0;
		// Visits every entry and counts non-directory names ending in the extension, so each
		// getMetadata call costs a full pass over the archive.
		List<? extends ZipEntry> zipEntries = Collections.list(zipFile.entries());
		for (ZipEntry ze : zipEntries) {
			if (!ze.isDirectory() && ze.getName().endsWith(fileExtension)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public final String getTileUri(int x, int y, int zoom) {
		String filePath = null;
		// Flips the row as y' = 2^zoom - 1 - y.
		if (flipY) {
			y = (1 << zoom) - y - 1;
		}
		// With flipY at zoom 3, x 4, y 5, y becomes 8-5-1=2 and the path is "3/4/2.png".
		String zipPath = String.format("%d/%d/%d%s", zoom, x, y, fileExtension); //z/x/y.ext
		
		ZipEntry tile = zipFile.getEntry(zipPath);
		if (tile != null) {
			File outFile = null;
			try {
				InputStream inputStream = zipFile.getInputStream(tile);
				// write tile file to cache directory and return its file URI.
				// If tile file already exists in cache, then skip writing.
				outFile = new File(context.getCacheDir().getAbsolutePath()+"/"+providerId, String.format("%d_%d_%d", zoom, x, y));
				if (!outFile.exists()) {
					outFile.getParentFile().mkdirs();
					FileUtility.writeStreamToFile(inputStream, outFile);
				} else {
					// When the tile is already cached the entry stream is not read and is closed
					// here.
					inputStream.close();
				}
				filePath = "file://"+outFile.getAbsolutePath();
			} catch (IOException e) {
				// Removes a partly written file so a later call doesn't find it and treat it as a
				// complete cached tile.
				if (outFile != null) {
					Log.e("ZipFileTileProvider", "Unable to write " + outFile.getAbsolutePath(), e);
					outFile.delete();
				}
           		Log.e("ZipFileTileProvider", "Unable to read " + zipPath, e);
			}
		}
		// Null when the entry is missing or extraction fails.
		return filePath;
	}

	@Override
	public final void open() throws IOException {
		// A null or empty path is rejected before the archive is opened.
		if (TextUtils.isEmpty(zipFileName))
			throw new IOException("Please select a zip file containing map tiles");
		zipFile = new ZipFile(zipFileName);

		// find first tile, get its width, height.
		ZipEntry tile = null;
		// The first matching entry in archive order is measured, and its dimensions are used as
		// the size of every tile.
		List<? extends ZipEntry> zipEntries = Collections.list(zipFile.entries());
		for (ZipEntry ze : zipEntries) {
			if (!ze.isDirectory() && ze.getName().endsWith(fileExtension)) {
				tile = ze;
				break;
			}
		}
		if (tile == null) {
			throw new IOException("Zip file contains no tile images");
		}
		byte[] buffer = readStream(zipFile.getInputStream(tile));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image header is decoded, with no bitmap allocated; if the bytes can't be
		// decoded, outWidth and outHeight are -1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
		tileWidth = options.outWidth;
		tileHeight = options.outHeight;
    }

	@Override
	public final void saveToPreferences(Context context) {
		// Writes the same per-id file that fromSharedPreferences and the registry read; the
		// "class" key lets the registry find this class by reflection. commit writes
		// synchronously.
		SharedPreferences prefs = context.getSharedPreferences(String.format("DipsTileProvider_%s", providerId), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("id",providerId);
		edit.putString("class", ZipFileTileProviderWrapper.class.getName());
		edit.putBoolean("flipY", flipY);
		edit.putString("name", displayName);
		edit.putInt("tileWidth", tileWidth);
		edit.putInt("tileHeight", tileHeight);
		edit.putString("fileExtension", fileExtension);
		edit.putString("zipFileName", zipFileName);
		edit.commit();
	}

	@SuppressLint("NewApi")
	@Override
	public final Map getMetadata() {
		// TreeMap keeps the keys sorted; every lookup below needs the archive opened by open().
		TreeMap<String,String> metadata = new TreeMap<String, String>();
		metadata.put("tile count", ""+countTileEntries());
		metadata.put("tile size", String.format("%dx%dpx", tileWidth, tileHeight));
		
		// ZipFile.getComment exists only from API 19, which is why the NewApi lint warning is
		// suppressed.
		if (Build.VERSION.SDK_INT >= 19) {
			String zipComment = zipFile.getComment();
			if (!TextUtils.isEmpty(zipComment))
				metadata.put("Comment", zipComment);
		}
		
		ZipEntry tilemapresource = zipFile.getEntry("tilemapresource.xml");
		ZipEntry metadataJson = zipFile.getEntry("metadata.json");
		
		// tilemapresource.xml takes precedence over metadata.json; a parse failure is logged and
		// the entries already added are kept.
		if (tilemapresource != null) {
			try {
				metadata.putAll(FileTileProviderWrapper.parseTileMapResource(zipFile.getInputStream(tilemapresource)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (metadataJson != null) {
			try {
				metadata.putAll(FileTileProviderWrapper.parseMetadataJson(zipFile.getInputStream(metadataJson)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		

		return metadata;
	}

	@Override
	public final void close() {
		// close zip file
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (Exception e) {
			}
		}
		zipFile = null;
		
		//clear cached files
		File cacheDir = new File(context.getCacheDir().getAbsolutePath()+"/"+providerId);
		if (cacheDir.exists()) {
			FileUtility.deleteRecursively(cacheDir);
		}
	}

	@Override
	public final TileProvider createTileProvider() {
		// Each call returns a new provider that shares this wrapper's archive and settings.
		return new ZipFileTileProvider(this);
	}

	@Override
	public final String getName() {
		return displayName;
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
		return providerId;
	}

}
