/*
 * Checkbox handler for the headset-key setting. It copies the new state into the settings'
 * interceptHeadset field and saves it under "loggerInterceptHeadset" with
 * DipsSettings.saveBoolean.
 */
package com.zaltaza.dips.settings;

import android.widget.CompoundButton;

final class LoggerInterceptHeadsetListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsListAdapter settingsListAdapter;

    LoggerInterceptHeadsetListener(SettingsListAdapter adapter) {
        this.settingsListAdapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The field is updated as well, so the next getView bind reads the new state.
        this.settingsListAdapter.settings.interceptHeadset = isChecked;
        DipsSettings.saveBoolean(this.settingsListAdapter.settings, "loggerInterceptHeadset", isChecked);
    }

}
