/*
 * Confirm handler for the traverse autotext dialog in DipsSettings: it clears every entry of the
 * DipsTraverseFile preference file, then shows a short toast saying the clearing is done.
 */
package com.zaltaza.dips.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zaltaza.dips.R;

final class ClearTraverseListener implements DialogInterface.OnClickListener
{

	ClearTraverseListener(final DipsSettings dipssettings)
	{
		settings = dipssettings;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		{
			SharedPreferences prefs = settings.getSharedPreferences(
				"DipsTraverseFile", Context.MODE_PRIVATE);
			// Neither the dialog nor the which argument is consulted, so confirming always empties
			// the entire file.
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}

		Toast.makeText(
			settings.getApplicationContext(),
			settings.getString(R.string.settings_traverse_autotext_complete),
			Toast.LENGTH_SHORT).show();
	}

	final DipsSettings settings;
}
