package com.zaltaza.dips;

import android.os.Bundle;

import com.zaltaza.dips.fragment.DipsPlotRecordFragment;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the dip records of one log with checkboxes (DipsPlotRecordFragment) and plots the checked
 * ones.
 */
public class DipsPlotRecordList extends CheckedRecordsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.prl_title);
		List all = (List) getIntent().getSerializableExtra("com.rockgeco.dips.records");
		// Only dip records can be plotted: the fragment and its adapter cast every row.
		ArrayList<BaseRecord> plottable = new ArrayList<BaseRecord>();
		if (all != null)
			for (Object r : all)
				if (r instanceof DipDirectionStrikeRecord)
					plottable.add((BaseRecord) r);
		setRecords(plottable);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new DipsPlotRecordFragment()).commit();
	}
}
