/*
 * Builds each row of the settings list from the names and hints arrays held by DipsSettings.
 * getView identifies a row by comparing its name with known setting strings. It then chooses
 * whether the row shows a checkbox, an image, or neither, and rewrites the hint with the current
 * value where one applies. Checkbox rows read their state from fields on DipsSettings and attach a
 * listener that writes changes back. Because the ListView reuses row views, every branch sets both
 * the checkbox and image visibility.
 */
package com.zaltaza.dips.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.PlotMode;

final class SettingsListAdapter extends ArrayAdapter {

    final DipsSettings settings;

    /**
     * The objects array sets the row count, but getView reads names and hints at the same index,
     * so those arrays must be at least as long.
     */
    public SettingsListAdapter(DipsSettings ctx, Context context, String[] objects) {
        super(context, R.layout.settings_list_layout, objects);
        this.settings=ctx;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A non-null view is a recycled row; a new one is inflated only when the list has none to
        // reuse.
        if (view == null) {
            view = this.settings.getLayoutInflater().inflate(R.layout.settings_list_layout, viewGroup, false);
        }
        TextView tv1 = (TextView) view.findViewById(R.id.settings_text1);
        TextView tv2 = (TextView) view.findViewById(R.id.settings_text2);
        CheckBox cb = (CheckBox) view.findViewById(R.id.settings_checkbox);
        // A non-focusable checkbox leaves row taps to the list's item click instead of letting the
        // checkbox take focus.
        cb.setFocusable(false);
        cb.setFocusableInTouchMode(false);
        // A recycled row still holds the previous row's listener, which setChecked below would fire.
        cb.setOnCheckedChangeListener(null);
        // Only the headset row disables its checkbox; a recycled row is enabled again.
        cb.setEnabled(true);
        ImageView img = (ImageView) view.findViewById(R.id.settings_image);
        // These are the defaults for every row; branches below overwrite the hint where the row
        // shows a current value.
        tv1.setText(this.settings.names[i]);
        tv2.setText(this.settings.hints[i]);
        // Rows are matched by exact string comparison with resources, so the order of names does
        // not matter; a name that matches none falls to the final else and shows no controls.
        if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_record_type)) == 0) {
            cb.setVisibility(View.INVISIBLE);
            img.setVisibility(View.VISIBLE);
            // recordType indexes record_type_names; for example, recordType 0 appends the first
            // name to the current-type hint.
            String typeName = this.settings.getResources().getStringArray(R.array.record_type_names)[this.settings.recordType];
            tv2.setText(this.settings.getString(R.string.settings_record_type_current_hint)
                    + typeName);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_logging_view_mode)) == 0) {
            cb.setVisibility(View.INVISIBLE);
            // Without the stereonet license, the image is hidden and a paid-only hint replaces the
            // current mode.
            if (!this.settings.license.isLicensed("stereonet")) {
                img.setVisibility(View.INVISIBLE);
                tv2.setText(this.settings.getString(R.string.settings_logging_view_mode_hint_paid_only));
            } else {
                img.setVisibility(View.VISIBLE);
                // viewMode is a stored code; PlotMode.fromCode turns it into a mode whose label is
                // appended to the hint.
                PlotMode vm = PlotMode.fromCode(this.settings.viewMode);
                tv2.setText(this.settings.getString(R.string.settings_logging_view_mode_hint)
                        + vm.getLabel(this.getContext()));
            }
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_location_display_mode)) == 0) {
            cb.setVisibility(View.INVISIBLE);
            img.setVisibility(View.VISIBLE);
            String name = this.settings.getResources().getStringArray(R.array.location_display_modes)[this.settings.locationDisplayMode];
            // Here the mode name fills a format argument in the hint string instead of being
            // appended.
            tv2.setText(this.settings.getString(R.string.settings_location_display_mode_hint_format, name));
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_declination)) == 0) {
            cb.setVisibility(View.VISIBLE);
            // setChecked runs before the listener is attached, so restoring the stored state does
            // not write it back.
            cb.setChecked(this.settings.recordDeclination);
            // The declination and quadrant rows reuse listener instances held by DipsSettings,
            // while the two logger rows get a new listener on every bind.
            cb.setOnCheckedChangeListener(this.settings.declinationListener);
            img.setVisibility(View.INVISIBLE);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_quadrant)) == 0) {
            cb.setVisibility(View.VISIBLE);
            cb.setChecked(this.settings.recordQuadrant);
            cb.setOnCheckedChangeListener(this.settings.quadrantListener);
            img.setVisibility(View.INVISIBLE);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_savebutton)) == 0) {
            cb.setVisibility(View.VISIBLE);
            cb.setChecked(this.settings.saveLongClick);
            cb.setOnCheckedChangeListener(new LoggerSaveLongClickListener(this));
            img.setVisibility(View.INVISIBLE);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_save_headset_key)) == 0) {
            cb.setVisibility(View.VISIBLE);
            cb.setChecked(this.settings.interceptHeadset);
            cb.setOnCheckedChangeListener(new LoggerInterceptHeadsetListener(this));
            final boolean hasUnlimited = this.settings.license.isLicensed("loggingUnlimited");
            // Without loggingUnlimited, the checkbox shows the stored state but cannot be toggled;
            // the reset near the top enables it again when the view is reused.
            cb.setEnabled(hasUnlimited);
            // The hint also changes with the license, telling the user the option is paid-only.
            tv2.setText(hasUnlimited ? R.string.settings_save_headset_key_hint : R.string.settings_save_headset_key_hint_paid_only);
            img.setVisibility(View.INVISIBLE);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_calibration)) == 0) {
            cb.setVisibility(View.INVISIBLE);
            img.setVisibility(View.INVISIBLE);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_custom_fields)) == 0) {
            cb.setVisibility(View.INVISIBLE);
            img.setVisibility(View.INVISIBLE);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_averaging)) == 0) {
            cb.setVisibility(View.INVISIBLE);
            img.setVisibility(View.VISIBLE);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_traverse_autotext)) == 0) {
            cb.setVisibility(View.INVISIBLE);
            img.setVisibility(View.VISIBLE);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_rock_type_autotext)) == 0) {
            cb.setVisibility(View.INVISIBLE);
            img.setVisibility(View.VISIBLE);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_plane)) == 0) {
            cb.setVisibility(View.INVISIBLE);
            img.setVisibility(View.VISIBLE);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_contact)) == 0) {
            cb.setVisibility(View.INVISIBLE);
            img.setVisibility(View.INVISIBLE);
        } else if (this.settings.names[i].compareTo(this.settings.getString(R.string.settings_about)) == 0) {
            cb.setVisibility(View.INVISIBLE);
            img.setVisibility(View.VISIBLE);
            PackageManager manager = this.settings.getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo(this.settings.getPackageName(), 0);
                // The hint joins the about prefix, the app's versionName, a space and the license
                // edition.
                tv2.setText(this.settings.getString(R.string.settings_about_hint) + info.versionName + " " + this.settings.license.getEdition());
            } catch (PackageManager.NameNotFoundException e) {
                // If the lookup fails, the hint stays as set from hints.
                Log.e("DipsSettings", "Error getting version name", e);
            }
        } else {
            // Rows matching no known name show text only.
            cb.setVisibility(View.INVISIBLE);
            img.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
