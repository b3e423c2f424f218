/*
 * List adapter that shows each stored tile provider as a two-line row, with the provider's own
 * name above the display title of its wrapper class. It holds the list by reference, and
 * setProviders swaps the list and triggers a redraw.
 */
package com.zaltaza.dips.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaza.dips.R;

import java.util.List;

final class TileProviderListAdapter extends BaseAdapter {
	final TileProviderListActivity activity;
	/**
	 * Raw list whose elements are cast to TileProviderWrapper on access, so any other element type
	 * throws ClassCastException.
	 */
	List providers;
	public TileProviderListAdapter(TileProviderListActivity activity, List providers) {
		this.activity = activity;
		this.providers = providers;
	}
	
	private TileProviderWrapper getProvider(int position) {
		return (TileProviderWrapper) providers.get(position);
	}

	/**
	 * Replaces the displayed providers and refreshes the list.
	 */
	void setProviders(List providers) {
		this.providers = providers;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return providers.size();
	}

	@Override
	public final Object getItem(int position) {
		return getProvider(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are just positions, so they do not follow a provider when the list is replaced.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// Reuses a recycled row when one is passed in and inflates a new one only when none is.
		if (convertView == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_simple_2_line, parent, false);
		} else {
			v = convertView;
		}
		TileProviderWrapper provider = getProvider(position);
		((TextView)v.findViewById(R.id.text1)).setText(provider.getName());
		((TextView)v.findViewById(R.id.text2)).setText(TileProviderRegistry.getProviderTitle(parent.getContext(), provider.getClass()));
		return v;
	}
}
