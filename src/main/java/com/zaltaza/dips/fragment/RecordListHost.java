/*
 * A RecordSource host that also accepts single or multiple record selections, supplies its
 * container view and reports whether multi-select is on.
 */
package com.zaltaza.dips.fragment;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.zaltaza.dips.logging.BaseRecord;

import java.util.ArrayList;

public interface RecordListHost extends RecordSource{
	void selectRecord(Fragment fragment, BaseRecord br);
	void setSelectedRecords(ArrayList<BaseRecord> records,
			boolean doPlot);
	ViewGroup getContainer();
	boolean isMultiSelect();
}
