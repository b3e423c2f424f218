/*
 * Dialog click handler that deletes one stored tile provider through the activity's registry. Only
 * when deletion succeeds does it show a toast with the provider's name, rebuild the list and set
 * result code 2.
 */
package com.zaltaza.dips.map;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zaltaza.dips.R;

final class DeleteTileProviderClickListener implements DialogInterface.OnClickListener {
	final TileProviderListActivity activity;
	final TileProviderWrapper provider;
	DeleteTileProviderClickListener(TileProviderListActivity activity, TileProviderWrapper provider) {
		this.activity = activity;
		this.provider = provider;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (activity.providerRegistry.deleteProvider(provider.getId())) {
			Toast.makeText(activity, activity.getString(R.string.deleted_format, provider.getName()) , Toast.LENGTH_SHORT).show();
			activity.ensureListView();
			activity.setResult(2);
		}
	}
}
