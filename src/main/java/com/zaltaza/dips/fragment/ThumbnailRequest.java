/*
 * Holds one thumbnail job: the image path, the owning fragment and the record. ThumbnailLoader
 * fills bitmap in the background and caches it afterwards.
 */
package com.zaltaza.dips.fragment;

import android.graphics.Bitmap;

import com.zaltaza.dips.logging.PhotoRecord;

final class ThumbnailRequest {
	final RecordListFragment fragment;
	Bitmap bitmap;
	final PhotoRecord record;
	final String path;

	ThumbnailRequest(RecordListFragment fragment, PhotoRecord record, String path) {
		super();
		this.fragment = fragment;
		this.record = record;
		this.path = path;
	}

}
