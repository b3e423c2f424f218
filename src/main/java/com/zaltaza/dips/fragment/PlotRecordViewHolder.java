/*
 * Holds a plot row's checkbox, body, heading and icon views, so PlotRecordAdapter can rebind a
 * recycled row without looking them up again.
 */
package com.zaltaza.dips.fragment;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class PlotRecordViewHolder {

	final DipsPlotRecordFragment fragment;
	CheckBox checkBox;
	TextView body;
	TextView heading;
	ImageView icon;

	PlotRecordViewHolder(DipsPlotRecordFragment fragment) {
		this.fragment = fragment;
	}
}
