/*
 * Holds a record row's body, heading and icon views, so RecordListAdapter can reuse them on
 * recycled rows.
 */
package com.zaltaza.dips.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class RecordViewHolder {
	
	final RecordListAdapter adapter;
	TextView body;
	TextView heading;
	ImageView icon;

	RecordViewHolder(RecordListAdapter adapter) {
		this.adapter = adapter;
	}
}
