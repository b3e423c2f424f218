/*
 * Single-choice list for the freehand stereonet setting. onCreate shows the freehand_setting_names
 * entries with the stored StereonetFreeSetting index checked. A tap saves the tapped position
 * under that key and closes the screen without setting a result.
 */
package com.zaltaza.dips.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltaza.dips.AppCompatListActivity;
import com.zaltaza.dips.R;

public class DipsStereonetFreeSetting extends AppCompatListActivity
{
	private String[] names;

	@Override
	protected final void onListItemClick(ListView l, View v, int position)
	{
		SharedPreferences prefs = getSharedPreferences("DipsSettingsFile", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("StereonetFreeSetting", position);
		edit.commit();
		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// An optional dips.theme extra has to be applied before super.onCreate for the theme to
		// take effect.
		if (getIntent().hasExtra("dips.theme"))
			setTheme(getIntent().getIntExtra("dips.theme", 0));
		super.onCreate(savedInstanceState);

		names = getResources().getStringArray(R.array.freehand_setting_names);
		SharedPreferences prefs = getSharedPreferences("DipsSettingsFile", MODE_PRIVATE);

		// With no stored value, the third entry (index 2) starts checked.
		int current = prefs.getInt("StereonetFreeSetting", 2);
		setListAdapter(new ArrayAdapter<String>(this,
			android.R.layout.simple_list_item_single_choice, names));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setItemChecked(current, true);

	}
}
