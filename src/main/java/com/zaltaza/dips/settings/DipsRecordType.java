/*
 * Single-choice screen for the logger record type, which DipsSettings starts for a result with
 * request code 5. onCreate loads the names and hints arrays and the stored loggerRecordType index,
 * then hands itself to a RecordTypeAdapter. Tapping a row checks its radio button, saves the row
 * position as the new type, returns that position in the result intent and closes the screen.
 */
package com.zaltaza.dips.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zaltaza.dips.AppCompatListActivity;
import com.zaltaza.dips.R;

public class DipsRecordType extends AppCompatListActivity {

	String[] names;
	String[] hints;
	/**
	 * Stored index read in onCreate; it defaults to 0, the first row, when nothing is saved.
	 */
	int selectedType;

	@Override
	protected final void onListItemClick(ListView l, View v, int position) {
		RadioButton button = (RadioButton) v
				.findViewById(R.id.record_type_radio);
		button.setChecked(true);
		SharedPreferences prefs = getSharedPreferences("DipsSettingsFile", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("loggerRecordType", position);
		edit.commit();
		Intent newData = new Intent();
		newData.putExtra("com.zaltaza.dips.recordingMode", position);
		setResult(RESULT_OK, newData);

		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// An optional dips.theme extra has to be applied before super.onCreate for the theme to
		// take effect.
		if (getIntent().hasExtra("dips.theme"))
			setTheme(getIntent().getIntExtra("dips.theme", 0));
		super.onCreate(savedInstanceState);

		names = getResources().getStringArray(R.array.record_type_names);
		hints = getResources().getStringArray(R.array.record_type_hints);
		selectedType = getSharedPreferences("DipsSettingsFile", MODE_PRIVATE).getInt(
				"loggerRecordType", 0);
		setListAdapter(new RecordTypeAdapter(this, this, names));
	}
}
