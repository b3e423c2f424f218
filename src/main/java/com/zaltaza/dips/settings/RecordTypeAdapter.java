/*
 * Shows each record type as a row with a name, a hint and a radio marking the owner's selected
 * type, reusing a recycled row view when one is passed in. Text comes by position from the owner's
 * names and hints arrays, not from the array given to super, so those must be at least as long as
 * it.
 */
package com.zaltaza.dips.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltaza.dips.R;

final class RecordTypeAdapter extends ArrayAdapter {

    final DipsRecordType type;

    RecordTypeAdapter(DipsRecordType dipsRecordType, Context context, String[] strings) {
        super(context, R.layout.settings_list_layout, strings);
        this.type = dipsRecordType;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.record_type, parent, false);
        }
        TextView text1 = (TextView) convertView.findViewById(R.id.record_type_text1);
        TextView text2 = (TextView) convertView.findViewById(R.id.record_type_text2);
        RadioButton radio = (RadioButton) convertView.findViewById(R.id.record_type_radio);

        // With focus and clicks turned off on the radio, the list row receives the taps, and the
        // checked state is set only from selectedType.
        radio.setFocusable(false);
        radio.setFocusableInTouchMode(false);
        radio.setClickable(false);

        radio.setChecked(position == type.selectedType);
        text1.setText(type.names[position]);
        text2.setText(type.hints[position]);
        return convertView;
    }

}
