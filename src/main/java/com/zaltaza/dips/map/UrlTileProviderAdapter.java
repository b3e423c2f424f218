/*
 * Google Maps URL tile provider that asks the wrapper for each tile's address and parses it into a
 * URL.
 */
package com.zaltaza.dips.map;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

final class UrlTileProviderAdapter extends UrlTileProvider {
	final UrlTileProviderWrapper wrapper;
	UrlTileProviderAdapter(UrlTileProviderWrapper wrapper, int tileWidth, int tileHeight) {
		super(tileWidth, tileHeight);
		this.wrapper = wrapper;
	}

	@Override
	public final URL getTileUrl(int x, int y, int z) {
		URL url = null;
		try {
			url = new URL(wrapper.getTileUri(x, y, z));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}
}
