/*
 * Forwards a click to the plot fragment's selectFilter, with the clicked view's id as the
 * argument.
 */
package com.zaltaza.dips.fragment;

import android.view.View;

final class PlotClickListener implements View.OnClickListener {
	final DipsPlotRecordFragment fragment;
	PlotClickListener(DipsPlotRecordFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View v) {
		fragment.selectFilter(v.getId());
	}
}
