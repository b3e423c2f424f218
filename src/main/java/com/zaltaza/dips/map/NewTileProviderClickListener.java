/*
 * Dialog click handler that creates and registers a provider of the chosen wrapper class. It then
 * opens the configuration screen for that provider, flagged as new, under request code 102.
 */
package com.zaltaza.dips.map;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

final class NewTileProviderClickListener implements DialogInterface.OnClickListener {
	final TileProviderListActivity activity;
	final List providerClasses;
	NewTileProviderClickListener(TileProviderListActivity activity, List providerClasses) {
		this.activity = activity;
		this.providerClasses = providerClasses;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(activity, ConfigureTileProviderActivity.class);
		// which is the index of the tapped dialog item, so providerClasses must be in the same
		// order as the items shown.
		Class providerClass = (Class) providerClasses.get(which);
		TileProviderWrapper p = new TileProviderRegistry(activity).createProvider(providerClass);
		// createProvider returns null when construction or registration fails, and then no screen
		// is opened.
		if (p != null) {
			i.putExtra("ConfigureTileProviderActivity.TileProviderId", p.getId());
			i.putExtra("ConfigureTileProviderActivity.TileProviderClassName", providerClass.getName());
			i.putExtra("ConfigureTileProviderActivity.IsNew", true);
			activity.startActivityForResult(i, 102);
		}
	}
}
