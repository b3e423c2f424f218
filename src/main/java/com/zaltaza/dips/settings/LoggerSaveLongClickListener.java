/*
 * Checkbox handler for the long-click save setting. It copies the new state into saveLongClick and
 * saves it under "loggerSaveLongClick" with DipsSettings.saveBoolean.
 */
package com.zaltaza.dips.settings;

import android.widget.CompoundButton;

final class LoggerSaveLongClickListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsListAdapter settingsListAdapter;

    LoggerSaveLongClickListener(SettingsListAdapter adapter) {
        this.settingsListAdapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The field is updated as well, so the next getView bind reads the new state.
        this.settingsListAdapter.settings.saveLongClick = isChecked;
        DipsSettings.saveBoolean(this.settingsListAdapter.settings, "loggerSaveLongClick", isChecked);
    }
}
