/*
 * Main settings screen: each row's text comes from the settings_names array, and a tap is
 * dispatched by matching that text against string resources. Some rows toggle a checkbox, which
 * then persists through the declination and quadrant listeners. Others open sub-screens for a
 * result, confirmation dialogs that wipe autotext files, or license-gated upgrade prompts.
 * onCreate must run first, because it loads every cached field from DipsSettingsFile and creates
 * the license checker the click handler uses. onActivityResult then stores calibration values or
 * refreshes rows with the returned choices.
 */
package com.zaltaza.dips.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaza.dips.AppCompatListActivity;
import com.zaltaza.dips.BuildFlags;
import com.zaltaza.dips.DipsCalibrate;
import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.R;
import com.zaltaza.dips.licensing.LicenseProvider;
import com.zaltaza.dips.licensing.Platform;
import com.zaltaza.dips.logging.PlotMode;

import functional.collections.util.CollectionFunctions;

import java.util.ArrayList;
import java.util.Calendar;

public class DipsSettings extends AppCompatListActivity
{
	/**
	 * Cached copies of values stored in DipsSettingsFile, loaded in onCreate. The result handler
	 * and the listeners in this package read and write these fields directly.
	 */
	int locationDisplayMode, recordType, viewMode;
	boolean saveLongClick, interceptHeadset, recordDeclination, recordQuadrant;
	SettingsListAdapter settingsAdapter;
	/**
	 * Created in onCreate. It gates the headset and view-mode rows and supplies the about text and
	 * the upgrade intent.
	 */
	LicenseProvider license;
	String[] names, hints;
	/**
	 * Built once at construction, before onCreate runs; each listener writes back into this
	 * activity's fields.
	 */
	CompoundButton.OnCheckedChangeListener declinationListener = new DeclinationCheckListener(
		this);
	CompoundButton.OnCheckedChangeListener quadrantListener = new QuadrantCheckListener(
		this);

	@SuppressLint("NewApi")
	@Override
	protected final void onListItemClick(ListView l, View v, int position)
	{
		// Rows are identified by comparing their text to the localized labels. The strings in
		// settings_names must therefore match these resources exactly, or a tap falls through
		// every branch and does nothing.
		Object item = l.getItemAtPosition(position);
		if (item.toString().compareTo(getString(R.string.settings_savebutton)) == 0)
		{
			((CheckBox) v.findViewById(R.id.settings_checkbox)).toggle();
		} else if (item.toString().compareTo(
			getString(R.string.settings_save_headset_key)) == 0)
		{
			// Headset interception requires the loggingUnlimited license. Without it the checkbox
			// stays unchanged and an upgrade dialog titled after the row is shown instead.
			if (license.isLicensed("loggingUnlimited"))
			{
				((CheckBox) v.findViewById(R.id.settings_checkbox)).toggle();
			} else
			{
				AlertDialog.Builder builder = license.createUpgradeDialog("loggingUnlimited");
				builder.setTitle(R.string.settings_save_headset_key);
				builder.show();
			}
		} else if (item.toString().compareTo(
			getString(R.string.settings_record_type)) == 0)
		{
			// onActivityResult matches request code 5 to read back the chosen recording mode.
			startActivityForResult(new Intent(this, DipsRecordType.class), 5);
		} else if (item.toString()
			.compareTo(getString(R.string.settings_logging_view_mode)) == 0)
		{
			// The view-mode screen requires the stereonet license; its result comes back under
			// request code 10.
			if (this.license.isLicensed("stereonet"))
				startActivityForResult(new Intent(this,
					DipsLoggingViewMode.class), 10);
			else
			{
				AlertDialog.Builder builder = license.createUpgradeDialog("stereonet");
				builder.setTitle(R.string.settings_logging_view_mode);
				builder.show();
			}
		} else if (item.toString().compareTo(
			getString(R.string.settings_location_display_mode)) == 0)
		{
			final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				this);
			builder.setTitle(getString(R.string.settings_location_display_mode));

			// The cached locationDisplayMode preselects the matching radio item.
			// LocationDisplayModeListener handles a pick by saving it and dismissing the dialog.
			builder.setSingleChoiceItems(R.array.location_display_modes, this.locationDisplayMode, new LocationDisplayModeListener(
				this));
			builder.show();
		} else if (item.toString().compareTo(
			getString(R.string.settings_declination)) == 0)
			((CheckBox) v.findViewById(R.id.settings_checkbox)).toggle();
		else if (item.toString().compareTo(
			getString(R.string.settings_quadrant)) == 0)
			((CheckBox) v.findViewById(R.id.settings_checkbox)).toggle();
		else if (item.toString().compareTo(
			getString(R.string.settings_calibration)) == 0)
			startActivityForResult(new Intent(this, DipsCalibrate.class), 2);
		else if (item.toString().compareTo(
			getString(R.string.settings_custom_fields)) == 0)
			startActivity(new Intent(this, DipsCustomFieldList.class));
		else if (item.toString().compareTo(
			getString(R.string.settings_averaging)) == 0)
			startActivityForResult(
				new Intent(this, DipsAveragingSetting.class), 9);
		else if (item.toString().compareTo(
			getString(R.string.settings_traverse_autotext)) == 0)
		{
			// The traverse, rock type and plane rows share one pattern. A warning dialog's OK
			// button runs a listener that clears the matching preference file, and Cancel passes a
			// null listener, which only closes the dialog.
			final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				this);
			builder.setTitle(getString(R.string.settings_traverse_autotext));
			builder.setMessage(getString(R.string.settings_traverse_autotext_msg));
			builder.setIcon(R.drawable.exclaim);
			builder.setPositiveButton(R.string.ok, new ClearTraverseListener(this));
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.show();
		} else if (item.toString().compareTo(
			getString(R.string.settings_rock_type_autotext)) == 0)
		{
			final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				this);
			builder.setTitle(getString(R.string.settings_rock_type_autotext));
			builder.setMessage(getString(R.string.settings_rock_type_autotext_msg));
			builder.setIcon(R.drawable.exclaim);
			builder.setPositiveButton(R.string.ok, new ClearRockTypeListener(this));
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.show();
		} else if (item.toString().compareTo(
			getString(R.string.settings_plane)) == 0)
		{
			final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				this);
			builder.setTitle(getString(R.string.settings_plane));
			builder.setMessage(getString(R.string.settings_plane_msg));
			builder.setIcon(R.drawable.exclaim);
			builder.setPositiveButton(R.string.ok, new ClearPlaneListener(this));
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.show();
		} else if (item.toString().compareTo(
			getString(R.string.settings_contact)) == 0)
		{
			// Opens a system chooser over the feedback intent built by FileUtility, so the user
			// picks which app sends it.
			startActivity(Intent.createChooser(FileUtility.createFeedbackIntent(
				this, getString(R.string.settings_contact_msg_subject)),
				getString(R.string.fsend_message)));
		} else if (item.toString().compareTo(
			getString(R.string.settings_about)) == 0)
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info;
			String ver = "";
			try
			{
				// If the package lookup throws, the error is logged and ver stays empty, so the
				// about dialog still opens, only with a blank title.
				info = manager.getPackageInfo(this.getPackageName(),
					PackageManager.GET_PERMISSIONS);
				ver = this.getString(R.string.settings_about_hint)
					+ info.versionName;
				// Debug builds append the version code: a versionName of 2.1 with code 45 gives a
				// title ending in "2.1 build 45".
				if (BuildFlags.isDebugBuild)
					ver += " build " + info.versionCode;
			} catch (PackageManager.NameNotFoundException e)
			{
				Log.e("DipsSettings", "Error getting version name & code", e);
			}
			// The current year fills the settings_about_text format string, so the year shown
			// follows the device clock.
			Calendar cal = Calendar.getInstance();

			final View aboutView = View.inflate(this, R.layout.about, null);
			TextView aboutMessage = (TextView) aboutView
				.findViewById(R.id.about_message);
			TextView link = (TextView) aboutView
				.findViewById(R.id.about_message_link);
			TextView changes = (TextView) aboutView
				.findViewById(R.id.about_changes);
			// Only on BlackBerry is the logo replaced; other platforms keep the image defined in
			// the about layout.
			if (Platform.isBlackBerry())
			{
				ImageView logo = (ImageView) aboutView
					.findViewById(R.id.about_image);
				logo.setImageResource(Platform.isBlackBerry() ? R.drawable.iconlg_bb
					: R.drawable.ic_rocklogger_lg);
			}

			aboutMessage.setText(license.getAboutText()
					+ "\n"
					+ String.format(getString(R.string.settings_about_text),
							cal.get(Calendar.YEAR)));
			link.setText(getString(R.string.settings_about_link));
			Linkify.addLinks(link, Linkify.ALL);
			changes.setText(Platform.isBlackBerry() ? R.string.settings_changes_blackberry : R.string.settings_changes);
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				this).setTitle(ver)
				.setView(aboutView)
				.setPositiveButton(android.R.string.ok, null);
			// The Legal button is added only when Google Play services are reported available,
			// because LegalInfoListener reads its license text from them. The Upgrade button is
			// added only for unlicensed users.
			if (Platform.isGooglePlayAvailable(this))
			{
				builder.setNeutralButton(R.string.legal, new LegalInfoListener(this));
			}
			if (license.isUnlicensed())
			{
				builder.setNegativeButton(R.string.upgrade_button, new UpgradeListener(this));
			}
			builder.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data)
	{
		// Each handled request code matches one launch in onListItemClick: 2 is calibration, 5 is
		// record type and 10 is logging view mode. Any other code, including 9 from the averaging
		// screen, is ignored here.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 2:

				if (resultCode == RESULT_OK)
				{
					// data is read only on RESULT_OK. An absent axis extra reads as 0, and the
					// three offsets are saved under loggerXCalibration, loggerYCalibration and
					// loggerZCalibration.
					Bundle extras = data.getExtras();
					float xCalibration = extras.getFloat("com.zaltaza.dips.xCalibration");
					float yCalibration = extras.getFloat("com.zaltaza.dips.yCalibration");
					float zCalibration = extras.getFloat("com.zaltaza.dips.zCalibration");


					Toast.makeText(getApplicationContext(), getString(R.string.l_calibrate_orientation_done), Toast.LENGTH_LONG).show();
					SharedPreferences prefs = getSharedPreferences("DipsSettingsFile", MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putFloat("loggerXCalibration", xCalibration);
					edit.putFloat("loggerYCalibration", yCalibration);
					edit.putFloat("loggerZCalibration", zCalibration);
					edit.commit();

				} else if (resultCode == RESULT_CANCELED)
					Toast.makeText(getApplicationContext(),
							getString(R.string.l_calibrate_orientation_cancel),
							Toast.LENGTH_LONG).show();
				break;
			case 5:
				if (resultCode == RESULT_OK)
				{
					// The current value is the fallback if the extra is missing. DipsRecordType
					// has already saved the choice, so only the cached copy and the visible rows
					// are updated here.
					recordType = data.getIntExtra("com.zaltaza.dips.recordingMode",
							recordType);
					getListView().invalidateViews();
				}
				break;
			case 10:
				if (resultCode == RESULT_OK)
				{
					// The returned mode replaces the cached viewMode, and invalidateViews redraws
					// every row so it can show the new value.
					viewMode = data.getIntExtra(
						"com.zaltaza.dips.loggingViewMode", viewMode);


					getListView().invalidateViews();
				}
				break;
		}

	}

	/**
	 * Writes one boolean key to DipsSettingsFile and commits it synchronously, using the given
	 * activity as the Context.
	 */
	static void saveBoolean(DipsSettings settings, String key, boolean value)
	{
		settings.getSharedPreferences("DipsSettingsFile", MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		names = getResources().getStringArray(R.array.settings_names);
		hints = getResources().getStringArray(R.array.settings_hints);
		// names and hints are parallel arrays, so removing the same index from both keeps each
		// later hint with its row. For example, removing index 3 shifts rows 4 and up down by one
		// in both arrays. This runs only when BuildFlags.isSdkAtLeast8 is false.
		if (!BuildFlags.isSdkAtLeast8)
		{
			// Drop the custom fields entry together with its hint
			ArrayList<String> nameList = CollectionFunctions.toList(names);
			ArrayList<String> hintList = CollectionFunctions.toList(hints);
			int idx = nameList.indexOf(getString(R.string.settings_custom_fields));
			nameList.remove(idx);
			hintList.remove(idx);
			names = (String[]) CollectionFunctions.toArray(nameList, String.class);
			hints = (String[]) CollectionFunctions.toArray(hintList, String.class);
		}
		// The license checker must exist before preferences are read, because interceptHeadset
		// depends on it.
		license = Platform.createLicenseChecker(this);

		SharedPreferences prefs = getSharedPreferences("DipsSettingsFile", MODE_PRIVATE);

		saveLongClick = prefs.getBoolean("loggerSaveLongClick", true);
		// Headset interception counts as on only when the stored flag (default true) and the
		// loggingUnlimited license both hold, so an unlicensed install always starts with it off.
		interceptHeadset = prefs.getBoolean("loggerInterceptHeadset", true)
				&& license
						.isLicensed("loggingUnlimited");
		recordDeclination = prefs.getBoolean("loggerRecordDeclination", false);
		recordQuadrant = prefs.getBoolean("loggerRecordQuadrant", false);
		recordType = prefs.getInt("loggerRecordType", 0);
		// When nothing is stored, viewMode falls back to the code of
		// PlotMode.SYMBOL_AND_STEREONET.
		viewMode = prefs.getInt("loggerViewMode",
			PlotMode.SYMBOL_AND_STEREONET.getCode());
		locationDisplayMode = prefs.getInt("loggerLocationDisplayMode", 0);

		// The adapter is built from the possibly trimmed names array, after every cached field has
		// been loaded.
		settingsAdapter = new SettingsListAdapter(this, this, names);
		setListAdapter(settingsAdapter);
	}
}
