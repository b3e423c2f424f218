/*
 * Handles the OK button of the plane-clearing dialog built in DipsSettings. It empties two
 * preference files, DipsPlaneFile and DipsAxialPlaneFile, then shows a short confirmation toast.
 * The settings activity serves as the Context for both files and supplies the toast text.
 */
package com.zaltaza.dips.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zaltaza.dips.R;

final class ClearPlaneListener implements DialogInterface.OnClickListener {

	ClearPlaneListener(final DipsSettings dipssettings)
	{
		settings = dipssettings;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		{
			// Each file is cleared through its own editor, and commit writes synchronously, so
			// both files are empty before the toast appears.
			SharedPreferences prefs = settings.getSharedPreferences(
				"DipsPlaneFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
		{
			SharedPreferences prefs = settings.getSharedPreferences(
				"DipsAxialPlaneFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
		Toast.makeText(settings.getApplicationContext(), settings.getString(R.string.settings_plane_complete), Toast.LENGTH_SHORT).show();
	}

	final DipsSettings settings;
}
