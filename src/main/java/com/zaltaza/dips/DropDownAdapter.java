/*
 * Styles the spinner's closed view and its open dropdown rows differently. The closed view gets
 * white text, and dropdown rows that are CheckedTextViews get a radio-button check mark.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

/**
 * Class to allow Spinner and dropdown list items to be formatted differently.
 */
final class DropDownAdapter extends ArrayAdapter<String> {

	final DipsLogger logger;
	
	DropDownAdapter(DipsLogger logger, Context context,
			List<String> strings) {
		// Dropdown rows use this same layout unless a dropdown resource is set elsewhere.
		super(context, android.R.layout.simple_spinner_item, strings);
		this.logger = logger;
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // These instanceof checks leave rows from layouts of other view types unstyled rather than
        // failing on a cast.
        if (view instanceof CheckedTextView) {
        	((CheckedTextView) view).setCheckMarkDrawable(R.drawable.abc_btn_radio_material);
        }
        return view;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
			((TextView) view).setTextColor(Color.WHITE);
        }
        return view;
	}
}
