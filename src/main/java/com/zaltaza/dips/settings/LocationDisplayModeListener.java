/*
 * Applies a choice from the location display mode list in DipsSettings. It updates the activity
 * field, reconfigures BaseRecord with the current quadrant flag and saves the index. It then
 * closes the dialog and refreshes the settings list.
 */
package com.zaltaza.dips.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.zaltaza.dips.logging.BaseRecord;

final class LocationDisplayModeListener implements DialogInterface.OnClickListener
{

	LocationDisplayModeListener(final DipsSettings dipssettings)
	{
		settings = dipssettings;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Negative which values are button codes, not list positions, so they are ignored.
		if (which >= 0)
		{
			settings.locationDisplayMode = which;
			BaseRecord.configure(settings.recordQuadrant,
				settings.locationDisplayMode);
			SharedPreferences prefs = settings.getSharedPreferences(
				"DipsSettingsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("loggerLocationDisplayMode", which);
			edit.commit();
			dialog.dismiss();
			settings.settingsAdapter.notifyDataSetChanged();
		}
	}

	final DipsSettings settings;
}
