/*
 * Forwards list item clicks to the activity's onListItemClick and casts the parent to ListView.
 * The row id is dropped, so only the position identifies the item.
 */
package com.zaltaza.dips;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {

	final AppCompatListActivity activity;
	
	ListItemClickListener(AppCompatListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		this.activity.onListItemClick((ListView) parent, v, position);
	}
	
}
