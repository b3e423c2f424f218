/*
 * Keeps the declination checkbox of DipsSettings in step with storage. Each check change sets the
 * activity's recordDeclination field and saves the same value under loggerRecordDeclination in
 * DipsSettingsFile, which DipsSettings.onCreate reads back as its starting value.
 */
package com.zaltaza.dips.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class DeclinationCheckListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {

	DeclinationCheckListener(final DipsSettings dipssettings) {
		settings = dipssettings;
	}

	public final void onCheckedChanged(final CompoundButton button,
			final boolean isChecked) {
		settings.recordDeclination = isChecked;

		SharedPreferences prefs = settings.getSharedPreferences(
				"DipsSettingsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("loggerRecordDeclination", isChecked);
		edit.commit();
	}

	final DipsSettings settings;
}
