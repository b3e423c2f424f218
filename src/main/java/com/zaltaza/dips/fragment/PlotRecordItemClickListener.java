/*
 * Handles a tap on a plot list row: it toggles that row's checkbox, stores the new state for the
 * record in the fragment's listener, then updates the selection text.
 */
package com.zaltaza.dips.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.BaseRecord;

final class PlotRecordItemClickListener implements AdapterView.OnItemClickListener {
	final DipsPlotRecordFragment fragment;
	
	PlotRecordItemClickListener(DipsPlotRecordFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view,
			int position, long id) {

		CheckBox v = (CheckBox) view.findViewById(R.id.rl_check);

		// The checkbox is not clickable, so this toggle is how a tap changes it; its new state is
		// then passed to setRecordChecked.
		v.toggle();
		this.fragment.listener.setRecordChecked((BaseRecord)this.fragment.listView.getItemAtPosition(position), v.isChecked());
		this.fragment.updateSelectionText();


	}

}
