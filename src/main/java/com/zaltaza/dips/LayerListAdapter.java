package com.zaltaza.dips;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaza.dips.map.TileProviderRegistry;
import com.zaltaza.dips.map.TileProviderWrapper;
import com.zaltaza.dips.map.UrlTileProviderWrapper;

import java.util.List;

/**
 * Adapter over TileProviderWrapper items. Row 0 is always the "no layer" entry with id "0",
 * inserted by setLayers.
 */
class LayerListAdapter extends BaseAdapter{
	private final int layoutId;
	final DipsMapNew map;
	private List layers;
	public LayerListAdapter(final DipsMapNew _map, List _layers) {
		map = _map;
		layoutId = android.R.layout.simple_list_item_2;
		setLayers(_layers);				
	}

	private TileProviderWrapper getLayer(int position) {
		return (TileProviderWrapper) layers.get(position);
	}
	
	/**
	 * This changes the caller's list in place. The inserted entry shifts every original index up
	 * by one, and passing the same list again would insert a second "no layer" entry.
	 */
	private void setLayers(List _layers) {
		layers=_layers;
		layers.add(0, new UrlTileProviderWrapper("0", map.getString(R.string.maps_no_layer), null,false));
		notifyDataSetChanged();
	}
	
/**
 * Linear search by id that returns -1 when the id is absent. A null layerId throws before any
 * comparison.
 */
final int indexOfLayer(String layerId) {
	for (int k=0;k<layers.size(); k++) if (layerId.equals(((TileProviderWrapper)layers.get(k)).getId())) return k;
	return -1;
}	
	
	/**
	 * How many items are in the data set represented by this Adapter.
	 *
	 * @return Count of items.
	 */
	@Override public int getCount() {
		return layers.size();
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 *
	 * @param position Position of the item whose data we want within the adapter's
	 *                 data set.
	 * @return The data at the specified position.
	 */
	@Override
	public Object getItem(int position) {

		return getLayer(position);
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 *
	 * @param position The position of the item within the adapter's data set whose row id we want.
	 * @return The id of the item at the specified position.
	 */
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they identify a row only while the list stays unchanged.
		return position;
	}

	/**
	 * Get a View that displays the data at the specified position in the data set. You can either
	 * create a View manually or inflate it from an XML layout file. When the View is inflated, the
	 * parent View (GridView, ListView...) will apply layout parameters defined in the cell's
	 * layout file.
	 *
	 * @param position    The position of the item within the adapter's data set of the item whose
	 *                    view we want.
	 * @param convertView The old view to reuse, if possible. Note: You should check that this view
	 *                    is non-null and of an appropriate type before using. If it is not possible to
	 *                    convert this view to display the correct data, this method can create a new
	 *                    view.
	 * @param parent      The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null){
			// The closed view uses the one-line layout, while drop-down rows use layoutId. text1
			// is null-checked, so a view without it is returned unchanged.
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
			
		}
		final TextView tv=(TextView) convertView.findViewById(android.R.id.text1);
		if (tv!=null) {
			final TileProviderWrapper l=getLayer(position);
			tv.setText(l.getName());
			tv.setSingleLine();	
		}
		return convertView;
	}
	
	/**
	 * Get a dropdown view that displays the data at the specified position in the data set.
	 *
	 * @param position    index of the item whose view we want.
	 * @param convertView View to recycle, if not null
	 * @param parent      ViewGroup containing the returned View.
	 * @return View.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(layoutId, parent, false);
		}
		final TileProviderWrapper l=getLayer(position);
		
			final TextView tv=(TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(l.getName());
			tv.setSingleLine();
			
			final TextView tv2=(TextView) convertView.findViewById(android.R.id.text2);
			// The "no layer" entry has no provider title, so its second line is hidden. Views are
			// recycled, so visibility must be reset to VISIBLE for every other row.
			if ("0".equals(l.getId())) tv2.setVisibility(View.GONE);
			else {
			tv2.setVisibility(View.VISIBLE);
			// The subtitle comes from the wrapper's class, not from the individual layer.
			tv2.setText(TileProviderRegistry.getProviderTitle(parent.getContext(), l.getClass()));
			}
		return convertView;
	}
}
