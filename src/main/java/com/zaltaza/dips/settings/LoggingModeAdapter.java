package com.zaltaza.dips.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.PlotMode;

/**
 * Each row shows a mode's label and hint, with the radio marking mode.viewMode.
 */
final class LoggingModeAdapter extends ArrayAdapter {
    final DipsLoggingViewMode mode;

    public LoggingModeAdapter(DipsLoggingViewMode modeVar,
                              Context context, PlotMode[] plotModes) {
        super(context, R.layout.settings_list_layout, plotModes);
        mode = modeVar;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Always inflate a new row
        convertView = mode.getLayoutInflater().inflate(R.layout.record_type, parent, false);
        TextView text1 = (TextView) convertView.findViewById(R.id.record_type_text1);
        TextView text2 = (TextView) convertView.findViewById(R.id.record_type_text2);
        RadioButton radio = (RadioButton) convertView.findViewById(R.id.record_type_radio);

        // The radio is neither focusable nor clickable, so taps reach the list row. Its checked
        // state comes only from viewMode.
        radio.setFocusable(false);
        radio.setFocusableInTouchMode(false);
        radio.setClickable(false);

        radio.setChecked(position == mode.viewMode);
        // Reads mode.viewModes, not the array given to super, so both must match in order and length.
        text1.setText(mode.viewModes[position].getLabel(getContext()));
        text2.setText(mode.viewModes[position].getHint(getContext()));
        return convertView;
    }
}
