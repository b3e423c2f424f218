package com.zaltaza.dips.settings;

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
		// DialogInterface button constants are negative, so only item taps (index >= 0) change the
		// mode.
		if (which >= 0)
		{
			settings.locationDisplayMode = which;
			// BaseRecord is reconfigured immediately with both current settings, before the
			// preference is saved.
			BaseRecord.configure(settings.recordQuadrant,
				settings.locationDisplayMode);
			SharedPreferences prefs = settings.getSharedPreferences(
				"DipsSettingsFile", 0);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("loggerLocationDisplayMode", which);
			edit.commit();
			dialog.dismiss();
			// Refreshes the settings row so it shows the new mode.
			settings.adapter3.notifyDataSetChanged();
		}
	}

	final DipsSettings settings;
}
