/*
 * Holds a list row's icon and two text views, plus the owning fragment, so a recycled row can
 * reuse the views it already looked up.
 */
package com.zaltaza.dips.fragment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views cached in each row's tag so getView skips findViewById on recycled rows.
 */
final class RecordListFragmentViewHolder {

	final RecordListFragment	fragment;

	ImageView							icon;

	TextView							heading;

	TextView							body;

	RecordListFragmentViewHolder(RecordListFragment fragment) {
		this.fragment = fragment;
	}
}
