/*
 * Horizontally scrolling strip that holds one LinearLayout row filled with the view of every
 * adapter item. Any adapter change clears the row and rebuilds it. Views are never recycled,
 * because null is passed as convertView.
 */
package com.zaltaza.dips.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling strip with one view per adapter item, rebuilt whenever the adapter reports
 * a change.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setRecordAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// Registers before the first fill so that later changes rebuild the strip; a null adapter
		// throws here.
		adapter.registerDataSetObserver(observer);
		refresh();
	}

	public ListAdapter getRecordAdapter() {
		return adapter;
	}

	private void refresh() {
		// Rebuilding from scratch keeps the row in step with the adapter, at the cost of creating
		// every view again.
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}

	/**
	 * Shows the last items; scrollTo clamps the position to the end of the row.
	 */
	public void scrollToEnd(boolean smooth) {
		if (smooth) {
			smoothScrollTo(row.getWidth(), 0);
		} else {
			scrollTo(row.getWidth(), 0);
		}
	}

	/**
	 * An inactive strip rests on the newest items.
	 */
	public void setActive(boolean active) {
		if (!active) {
			scrollToEnd(false);
		}
	}
}
