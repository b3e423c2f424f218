/*
 * A preference screen that edits one tile provider's settings, which are kept in a
 * SharedPreferences file named after the provider id passed in the launching intent. The screen's
 * XML is found from the provider class's lowercased simple name. Clicking a file-picker preference
 * opens the picker with request code 101, and the returned path is stored under the remembered
 * key. Clicking the "info" preference opens the provider and shows its metadata in a dialog.
 * Summaries are refreshed in onResume and then on each change through a listener that is
 * registered in onResume and removed in onPause. Stored changes set result code 2, and for a new
 * provider the cancel item deletes it and returns RESULT_CANCELED.
 */
package com.zaltaza.dips.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zaltaza.dips.FilePickerActivity;
import com.zaltaza.dips.R;

import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class ConfigureTileProviderActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Provider id from the intent; it names the preferences file and is used to load the provider
	 * for the info dialog or delete it.
	 */
	private String tileProviderId;

	/**
	 * Taken from the intent, defaulting to false; the cancel menu item is shown and enabled only
	 * when this is true.
	 */
	private boolean isNew;

	/**
	 * Key of the file-picker preference that is waiting for a result; it is set on click, cleared
	 * once the value is stored, and while it is null a picker result is dropped.
	 */
	private String pendingPreferenceKey;

	/**
	 * Loaded by name in onCreate; its simple name selects the XML resource and it is passed to the
	 * registry for the subtitle.
	 */
	@SuppressWarnings("rawtypes")
	@SuppressLint("NewApi")
	Class tileProviderClass;

	/**
	 * Shows the stored string, or "-" when there is none, as the summary of text and file-picker
	 * preferences; other preference types keep their summary.
	 */
	private static void refreshSummary(Preference preference) {
		if (preference instanceof EditTextPreference || matchesComponent(preference, FilePickerActivity.class)) {
			final SharedPreferences prefs = preference.getSharedPreferences();
			preference.setSummary(prefs.getString(preference.getKey(), "-"));
		}
	}

	/**
	 * True only when the preference has an intent with an explicit component whose class name
	 * equals the given class; a null anywhere along that chain gives false.
	 */
	private static boolean matchesComponent(Preference preference, Class<?> clazz) {
		return (preference != null && preference.getIntent() != null && preference.getIntent().getComponent() != null && clazz.getName().equals(preference
				.getIntent().getComponent().getClassName()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful picker results (request 101) that carry data are handled here;
		// everything else goes to the superclass.
		if (resultCode == Activity.RESULT_OK && data != null && requestCode == 101) {
			if (pendingPreferenceKey != null) {
				String selection = data.getStringExtra("FilePickerActivity.Selection");
				// commit writes synchronously, so the value is stored before onResume refreshes
				// the summaries. The change listener is unregistered while paused, so result code 2
				// is set here.
				getPreferenceScreen().getSharedPreferences().edit().putString(pendingPreferenceKey, selection).commit();
				setResult(2);
				// Cleared so that a later result cannot write to the same key again.
				pendingPreferenceKey = null;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pendingPreferenceKey = null;
		int preferencesId = 0;
		try {
			// If the named class cannot be loaded, the catch leaves preferencesId at 0 and the
			// activity finishes below.
			tileProviderClass = Class.forName(getIntent().getStringExtra("ConfigureTileProviderActivity.TileProviderClassName"));
			tileProviderId = getIntent().getStringExtra("ConfigureTileProviderActivity.TileProviderId");
			isNew = getIntent().getBooleanExtra("ConfigureTileProviderActivity.IsNew", false);
			// Must run before addPreferencesFromResource so the preferences bind to this
			// provider's own file, e.g. id 1700 uses DipsTileProvider_1700.
			getPreferenceManager().setSharedPreferencesName(String.format("DipsTileProvider_%s", tileProviderId));
			// For example, class FileTileProviderWrapper looks up xml resource
			// configure_filetileproviderwrapper; getIdentifier gives 0 when no such resource
			// exists.
			preferencesId = getResources().getIdentifier(String.format("configure_%s", tileProviderClass.getSimpleName().toLowerCase(Locale.US)), "xml",
					getPackageName());
		} catch (ClassNotFoundException e) {
			Log.e("ConfigureTileProviderAc",
					"Couldn't instantiate class: " + getIntent().getStringExtra("ConfigureTileProviderActivity.TileProviderClassName"), e);
		}
		// With no class or no matching layout there is nothing to show, so the activity finishes
		// without inflating anything.
		if (preferencesId == 0) {
			finish();
			return;
		}
		addPreferencesFromResource(preferencesId);

		// The action bar is only used from API 11 on.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			getActionBar().setTitle(R.string.tp_configure_tileprovider);
			getActionBar().setSubtitle(TileProviderRegistry.getProviderTitle(this, tileProviderClass));
		}
		// Only top-level preferences get the click listener; preferences nested inside categories
		// or sub-screens are not reached by this loop.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			Preference p = getPreferenceScreen().getPreference(i);
			p.setOnPreferenceClickListener(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_configure_tp_options, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_cancel);
		// Cancel deletes the provider, so it is offered only while the provider is being created.
		menuItem.setEnabled(isNew).setVisible(isNew);
		if (android.os.Build.VERSION.SDK_INT < 11) {
			menuItem.setIcon(R.drawable.delete);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_cancel:
			// Finishes only when the registry reports that the delete worked; otherwise the screen
			// stays open.
			if (new TileProviderRegistry(this).deleteProvider(tileProviderId)) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onPause() {
		// Stop listening for preference changes while paused
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		boolean result = false;
		// Returning true stops the preference from starting its own intent, so the picker is
		// launched here for a result, and the key is remembered for onActivityResult.
		if (matchesComponent(preference, FilePickerActivity.class)) {
			pendingPreferenceKey = preference.getKey();
			startActivityForResult(preference.getIntent(), 101);
			result = true;
		} else if (preference.getKey().equals("info")) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			Context ctx = this;
			// From API 11 on, the builder's themed context styles the text view to match the
			// dialog.
			if (Build.VERSION.SDK_INT >= 11) {
				ctx = builder.getContext();
			}

			TextView view = new TextView(ctx);
			// Loaded fresh by id from stored settings instead of being held by this activity.
			final TileProviderWrapper tpw = TileProviderRegistry.loadProviderById(this, tileProviderId);
			String message = "";
			try {
				// If open or getMetadata throws, the exception message replaces the listing and
				// close is skipped.
				tpw.open();
				Map<String, String> metadata = tpw.getMetadata();
				if (metadata != null) {
					for (Map.Entry<String, String> entry : metadata.entrySet()) {
						// For example, entry "min zoom" = 3 becomes "<b>min zoom:</b> 3<br />".
						message += String.format("<b>%s:</b> %s<br />", entry.getKey(), entry.getValue());
					}
				}
				tpw.close();
			} catch (Exception e) {
				message = e.getMessage();
			}
			view.setText(Html.fromHtml(message));
			int padding = getResources().getDimensionPixelSize(R.dimen.small_padding);
			view.setPadding(padding, padding, padding, padding);

			builder.setView(view)

			.setTitle(R.string.tp_config_info).setPositiveButton(R.string.ok, null).show();
			result = true;
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Initialize summaries to current values
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			refreshSummary(getPreferenceScreen().getPreference(i));
		}

		// Listen for preference changes
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A key with no matching preference on this screen skips the summary refresh but still
		// sets result code 2.
		Preference p = findPreference(key);
		if (p != null) {
			refreshSummary(p);
		}
		// Result code 2 tells the caller the configuration changed
		setResult(2);
	}
}
