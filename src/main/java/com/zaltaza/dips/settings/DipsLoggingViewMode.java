/*
 * Lets the user pick one of three PlotMode values for the logger view, shown as radio rows by
 * LoggingModeAdapter. onCreate applies an optional theme and loads the saved mode code, defaulting
 * to SYMBOL_AND_STEREONET. A tap checks the row's radio button, saves the mode's code under
 * "loggerViewMode" in "DipsSettingsFile", returns it in the result intent and closes the screen.
 */
package com.zaltaza.dips.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zaltaza.dips.AppCompatListActivity;
import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.PlotMode;

/**
 * Selection of loggerViewMode.
 */
public class DipsLoggingViewMode extends AppCompatListActivity {
    /**
     * The saved mode code, loaded before the adapter is built.
     */
    int viewMode;
    /**
     * The adapter builds its rows from this array, so a row position is an index into it.
     */
    PlotMode[] viewModes = new PlotMode[]{PlotMode.SYMBOL, PlotMode.STEREONET, PlotMode.SYMBOL_AND_STEREONET};


    @Override
    protected final void onListItemClick(ListView l, View v, int position) {

        final RadioButton radio = (RadioButton) v.findViewById(com.zaltaza.dips.R.id.record_type_radio);
        // The tapped row's radio button is checked before the screen closes.
        radio.setChecked(true);


        SharedPreferences settings = getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Unlike the averaging setting, this stores the mode's code rather than the row position,
        // so reordering this array does not change the meaning of saved values.
        editor.putInt("loggerViewMode", viewModes[position].getCode());
        editor.commit();

        Intent intent = new Intent();
        intent.putExtra("com.zaltaza.dips.loggingViewMode", viewModes[position].getCode());
        // Set result and finish this Activity
        setResult(RESULT_OK, intent);

        DipsLoggingViewMode.this.finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (this.getIntent().hasExtra("dips.theme")) {
            // The theme has to be set before super.onCreate for it to take effect.
            setTheme(this.getIntent().getIntExtra("dips.theme", 0));
        }
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE);
        viewMode = settings.getInt("loggerViewMode", PlotMode.SYMBOL_AND_STEREONET.getCode());
        setListAdapter(new LoggingModeAdapter(this, this, viewModes));
    }

}
