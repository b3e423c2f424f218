package com.zaltaza.dips;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaltaza.dips.fragment.DipsPlotRecordFragment;
import com.zaltaza.dips.logging.BaseRecord;

import java.util.ArrayList;

/**
 * Plots the records it is given on a StereonetFragment, which reads the intent extras as its
 * arguments. A layout with a record list container (large screens, landscape) also shows the
 * records with checkboxes, and the plot follows the checks.
 */
public class DipsStereonetNew extends CheckedRecordsActivity {

	private StereonetFragment stereonetFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stereonet_new);
		ArrayList plotted = (ArrayList) getIntent().getSerializableExtra("com.zaltaza.dips.DipsStereonet.records");
		if (plotted != null)
			setRecords(plotted);
		FragmentManager fragments = getSupportFragmentManager();
		FragmentTransaction t = fragments.beginTransaction();
		if (savedInstanceState == null) {
			stereonetFragment = new StereonetFragment();
			stereonetFragment.setArguments(getIntent().getExtras());
			t.add(R.id.stereonet_container, stereonetFragment);
		} else
			stereonetFragment = (StereonetFragment) fragments.findFragmentById(R.id.stereonet_container);
		// The record list follows the layout, which may change with the orientation.
		Fragment recordList = fragments.findFragmentById(R.id.record_list_container);
		if (hasRecordListContainer() && recordList == null)
			t.add(R.id.record_list_container, new DipsPlotRecordFragment());
		else if (!hasRecordListContainer() && recordList != null)
			t.remove(recordList);
		t.commitNow();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setTitle(stereonetFragment.getPlotMode().getLabel(this));
	}

	final boolean hasRecordListContainer() {
		return findViewById(R.id.record_list_container) != null;
	}

	@Override
	public void setRecordChecked(BaseRecord record, boolean checked) {
		super.setRecordChecked(record, checked);
		stereonetFragment.reloadRecords();
	}

	@Override
	public void setSelectionMode(boolean selectAll) {
		super.setSelectionMode(selectAll);
		stereonetFragment.reloadRecords();
	}
}
