package com.zaltaza.dips.fragment;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.io.File;

/**
 * Record list photo thumbnail loader. Checks if the thumbnail already exists in
 * the thumbnail cache and if not, loads asynchronously.
 */
final class ThumbnailLoader extends AsyncTask<ThumbnailRequest, Integer, ThumbnailRequest> {

	/**
	 * Source of thumbnailCache (keyed by absolute path) and the adapter to refresh.
	 */
	final RecordListFragment fragment;

	ThumbnailLoader(RecordListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final ThumbnailRequest doInBackground(ThumbnailRequest... params) {
		// The cache is checked again because a request for the same path may have finished after
		// this one was queued.
		if (fragment.thumbnailCache.containsKey(params[0].path)) {
			// oops, this thumbnail has been loaded since the
			// request was created, probably
			return params[0];
		}
		params[0].bitmap = fragment.thumbnails.loadScaledBitmap(new File(params[0].path), 70f);

		return params[0];
	}

	/**
	 * Runs on the UI thread. Null bitmaps are not cached, so a later getView for that row will
	 * queue another load.
	 */
	@Override
	protected final void onPostExecute(ThumbnailRequest result) {
		if (result.bitmap != null) {
			fragment.thumbnailCache.put(result.path, result.bitmap);
			((BaseAdapter) fragment.getListAdapter()).notifyDataSetChanged();
		}
	}
}
