/*
 * Drop-down adapter for map layers. Its closed view reuses the two-line drop-down row and draws
 * the selected layer's title in black and every other title in gray.
 */
package com.zaltaza.dips;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

final class LayerDropDownAdapter extends LayerListAdapter {
	int selectedIndex;
	
	public LayerDropDownAdapter(final DipsMapNew map,
			List layers) {
		super(map, layers);
		// Index 0 is the no-layer entry that the parent constructor inserts, so it is used when
		// the map has no tile provider. An unknown id gives -1, which leaves every title gray.
		selectedIndex = map.tileProvider==null ? 0:indexOfLayer(map.tileProvider.getId());
	}
	@Override
	public final  View getView(int position, View convertView, ViewGroup parent) {		
		View v = getDropDownView(position, convertView, parent);
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		if (tv!=null) tv.setTextColor( (position==selectedIndex) ? Color.BLACK:0xff707070);
		return v;
	}



	
}
