/*
 * Builds tile URLs from a template with {z}, {x} and {y} placeholders for the TileProvider that
 * UrlTileProviderAdapter creates. The constructors turn upper-case placeholders into lower case,
 * and open() and getMetadata() check the template by requiring all three placeholders and parsing
 * it with sample values. getTileUri fills in the zoom, column and row, with the row flipped when
 * flipY is set, until close() disables the provider; after that it returns null. Settings
 * round-trip through a SharedPreferences file named after id.
 */
package com.zaltaza.dips.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.TileProvider;
import com.zaltaza.dips.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * Provider for tiles loaded from a URL template.
 */
public class UrlTileProviderWrapper implements TileProviderWrapper {

	private String baseUrl;

	private int tileWidth = 256;

	private int tileHeight = 256;

	private boolean flipY;

	private String name;

	private String id;

	/**
	 * Set by close() and never cleared again.
	 */
	private boolean disabled;

	public UrlTileProviderWrapper(Context context) {
		super();
		id = "" + System.currentTimeMillis();
		name = context.getString(R.string.tp_new_UrlTileProviderWrapper_format,
				context.getSharedPreferences("DipsTileProviders", Context.MODE_PRIVATE).getAll()
						.size() + 1);
	}

	public UrlTileProviderWrapper(String id, String name, String baseUrl, boolean flipY) {
		super();
		this.id = id;
		this.name = name;
		this.flipY = flipY;
		this.baseUrl = baseUrl;
		// Placeholders are lower-cased so that validation and substitution only look for {z}, {x}
		// and {y}.
		if (this.baseUrl != null) {
			this.baseUrl = this.baseUrl.replace("{Z}", "{z}").replace("{X}", "{x}").replace("{Y}", "{y}");
		}
	}

	public UrlTileProviderWrapper(String id, String[] properties) {
		// properties must hold name, template and flipY in that order; an array with fewer than
		// three elements throws, and flipY is true only for "true" in any letter case.
		this(id, properties[0], properties[1], Boolean.parseBoolean(properties[2]));
	}

	public static UrlTileProviderWrapper fromSharedPreferences(Context context, String id) {
		SharedPreferences sp = context.getSharedPreferences(String.format("DipsTileProvider_%s", id), Context.MODE_PRIVATE);
		// Tile size is not read back, so a restored provider keeps the 256 defaults.
		return new UrlTileProviderWrapper(id, sp.getString("name", null), sp.getString("baseUrl", null), sp.getBoolean("flipY", false));
	}

	private void validateUrl() throws IOException {
		if (baseUrl == null || !baseUrl.contains("{z}") || !baseUrl.contains("{x}") || !baseUrl.contains("{y}")) {
			throw new IOException("URL must contain '{z}', '{x}' and '{y}' parameters");
		} else {
			// trying to create url object to check syntax
			try {
				// Each placeholder is replaced by 1 so that URL checks only the rest of the
				// string.
				new URL(baseUrl.replace("{z}", "1").replace("{x}", "1").replace("{y}", "1"));
			} catch (MalformedURLException e) {
				// Converted so that callers deal with a single exception type.
				throw new IOException(e.getMessage());
			}
		}
	}

	@Override
	public final String getTileUri(int tileX, int tileY, int zoom) {
		String url = null;
		// Returns null once close() has run.
		if (!disabled) {
			int y = tileY;
			if (flipY) {
				// Reverses the row order.
				int maxYVal = (1 << zoom);
				// For example, zoom 2 has 4 rows, so row 0 becomes 3.
				y = maxYVal - y - 1;
			}
			// baseUrl must be non-null here; open() checks that before tiles are requested.
			url = baseUrl.replace("{z}", String.valueOf(zoom))
					.replace("{x}", String.valueOf(tileX))
					.replace("{y}", String.valueOf(y));
		}
		return url;
	}

	@Override
	public final void open() throws IOException {
		validateUrl();
	}

	@Override
	public final void saveToPreferences(Context context) {
		SharedPreferences sp = context.getSharedPreferences(String.format("DipsTileProvider_%s", id), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("id", id);
		editor.putString("class", UrlTileProviderWrapper.class.getName());
		editor.putBoolean("flipY", flipY);
		editor.putString("name", name);
		editor.putInt("tileWidth", tileWidth);
		editor.putInt("tileHeight", tileHeight);
		editor.putString("baseUrl", baseUrl);
		editor.commit();
	}

	@Override
	public final Map getMetadata() {
		TreeMap<String, String> ret = new TreeMap<>();

		String url;
		try {
			// An invalid template is shown by its error message in place of the URL.
			validateUrl();
			url = baseUrl;
		} catch (IOException e) {
			url = e.getMessage();
		}
		ret.put("tile url", url);
		ret.put("tile size", String.format("%dx%dpx", tileWidth, tileHeight));
		return ret;
	}

	@Override
	public final void close() {
		disabled = true;
	}

	@Override
	public final TileProvider createTileProvider() {
		// The adapter is given this wrapper and the tile size.
		return new UrlTileProviderAdapter(this, tileWidth, tileHeight);
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final int getTileWidth() {
		return tileWidth;
	}

	@Override
	public final int getTileHeight() {
		return tileHeight;
	}
}
