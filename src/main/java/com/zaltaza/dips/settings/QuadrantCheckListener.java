/*
 * Reacts to the quadrant checkbox in DipsSettings. It updates recordQuadrant, passes it together
 * with the current location display mode to BaseRecord.configure, and saves it as
 * loggerRecordQuadrant in DipsSettingsFile.
 */
package com.zaltaza.dips.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.zaltaza.dips.logging.BaseRecord;

final class QuadrantCheckListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {

	QuadrantCheckListener(final DipsSettings dipssettings) {
		settings = dipssettings;
	}

	public final void onCheckedChanged(final CompoundButton button,
			final boolean isChecked) {
		settings.recordQuadrant = isChecked;
		// configure always receives both values together; LocationDisplayModeListener makes the
		// same call with the same pair when the other value changes.
		BaseRecord.configure(settings.recordQuadrant,
				settings.locationDisplayMode);
		SharedPreferences prefs = settings.getSharedPreferences(
				"DipsSettingsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("loggerRecordQuadrant", isChecked);
		edit.commit();
	}

	final DipsSettings settings;
}
