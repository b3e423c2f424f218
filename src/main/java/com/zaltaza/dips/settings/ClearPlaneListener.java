package com.zaltaza.dips.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zaltaza.dips.R;

/**
 * Confirmation action that wipes both plane preference files.
 */
final class ClearPlaneListener implements DialogInterface.OnClickListener {

	ClearPlaneListener(final DipsSettings dipssettings)
	{
		settings = dipssettings;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		{
			// The two files are committed separately, so clearing is not atomic across them.
			SharedPreferences prefs = settings.getSharedPreferences(
				"DipsPlaneFile", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
		{
			// The axial plane values are cleared together with the plane values.
			SharedPreferences prefs = settings.getSharedPreferences(
				"DipsAxialPlaneFile", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
		Toast.makeText(settings.getApplicationContext(), settings.getString(R.string.settings_plane_complete), Toast.LENGTH_SHORT).show();
	}

	final DipsSettings settings;
}
