/*
 * Feeds the plane-type spinner from a list of plane-name strings. For each drop-down row it
 * derives the colour, the icon and whether the type is axial from the name, through SymbolPaths
 * and the logger's axialPlanes list. It reads the selected position from the logger's
 * planeSpinner, so that spinner and list must be set before the drop-down opens. The closed
 * spinner uses the stock layout given to the superclass.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltaza.dips.logging.RecordIcons;

import java.util.List;

/**
 * Plane spinner adapter. Drop-down rows show the plane's colour, type label, icon and a radio
 * marking the selection, while the closed spinner uses the default layout.
 */
final class PlaneSpinnerAdapter extends ArrayAdapter {
    final DipsLogger logger;

    public PlaneSpinnerAdapter(DipsLogger logger, Context context, List list) {
        // The layout passed here serves only getView, because getDropDownView inflates its own row
        // layout.
        super(context, android.R.layout.simple_spinner_item, list);
        this.logger = logger;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Items must be Strings, because a name drives colour, type and icon.
        String planeMode = (String) getItem(position);
        // Radio setup survives recycling, so it runs only on inflate. Every per-position field
        // below is set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.symbol_spinner_list_layout, parent, false);

            // the radio button only shows the selection; it takes no clicks or focus itself
            RadioButton rb = (RadioButton) convertView.findViewById(R.id.spin_checkbox);
            rb.setButtonDrawable(R.drawable.abc_btn_radio_material);
            rb.setClickable(false);
            rb.setFocusable(false);
        }
        TextView text1 = (TextView) convertView.findViewById(R.id.spin_text1);
        TextView text2 = (TextView) convertView.findViewById(R.id.spin_text2);
        RadioButton cb = (RadioButton) convertView.findViewById(R.id.spin_checkbox);
        ImageView iv = (ImageView) convertView.findViewById(R.id.spin_icon);

        text1.setText(planeMode);
        // The colour comes from the name alone, so two planes with the same name look the same.
        text1.setTextColor(SymbolPaths.colorForPlane(parent.getContext(),planeMode));
        // Checked against the spinner's current selection, so only the selected row is marked.
        cb.setChecked(logger.planeSpinner.getSelectedItemPosition() == position);

        // A name found in the logger's axialPlanes picks the axial label and the 180-degree icon,
        // and any other name picks the normal label and 45 degrees.
        boolean isAxial = SymbolPaths.isLineType(planeMode, logger.axialPlanes);
        int resId = SymbolPaths.iconResId(planeMode,isAxial,true);
        // Plane icons are drawn at 45 degrees and axial icons at 180 degrees.
        float angle = 45;
        if (isAxial) {
            angle = 180;
            text2.setText(logger.getString(R.string.l_plane_axial));
        } else {
            text2.setText(logger.getString(R.string.l_plane_normal));
        }
        // The icon is rendered anew on every call from the chosen resource and angle, with an
        // empty label and a fixed colour value.
        iv.setImageDrawable(RecordIcons.renderAngleIcon(
                angle, "", resId, 0xFF38A6FF, parent.getContext()
        ));
        return convertView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the default one-line view.
        return super.getView(position, convertView, parent);
    }
}
