/*
 * Lets the user choose an averaging buffer size from a single-choice list built from a
 * string-array resource. onCreate applies an optional theme, reads the saved choice and checks
 * that row. A tap saves the row position under "AveragingCircularBufferSize" in
 * "DipsSettingsFile", returns the same position in the result intent and closes the screen.
 */
package com.zaltaza.dips.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltaza.dips.AppCompatListActivity;
import com.zaltaza.dips.R;

public class DipsAveragingSetting extends AppCompatListActivity {
    private String[] entries;


    @Override
    protected final void onListItemClick(ListView l, View v, int position) {

        // The saved value is the row index, not a number parsed from the entry text, so the order
        // of R.array.averaging_setting_names decides what each stored value means.
        SharedPreferences settings = getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("AveragingCircularBufferSize", position);
        // commit writes synchronously, so the value is on disk before finish runs and before the
        // caller reads the result.
        editor.commit();

        Intent intent = new Intent();

        intent.putExtra("com.zaltaza.dips.circularBufferSize", position);

        // Set result and finish this Activity
        setResult(RESULT_OK, intent);

        DipsAveragingSetting.this.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate for the theme to apply to the list.
        if (this.getIntent().hasExtra("dips.theme")) {
            setTheme(this.getIntent().getIntExtra("dips.theme", 0));
        }
        super.onCreate(savedInstanceState);

        entries = getResources().getStringArray(R.array.averaging_setting_names);
        SharedPreferences settings = getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE);
        // When nothing is saved yet, the default 1 checks the second entry.
        int averagingSize = settings.getInt("AveragingCircularBufferSize", 1);

        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, entries));

        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // select the relevant item
        getListView().setItemChecked(averagingSize, true);

    }
}
