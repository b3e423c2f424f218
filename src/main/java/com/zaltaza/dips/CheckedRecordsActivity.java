package com.zaltaza.dips;

import android.support.v7.app.AppCompatActivity;

import com.zaltaza.dips.fragment.SelectableRecordSource;
import com.zaltaza.dips.logging.BaseRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A screen of records that can be checked, as the plot list and the stereonet hold them. Every
 * record starts checked.
 */
abstract class CheckedRecordsActivity extends AppCompatActivity implements SelectableRecordSource {

	final ArrayList<BaseRecord> records = new ArrayList<BaseRecord>();
	private final HashSet<BaseRecord> checked = new HashSet<BaseRecord>();

	final void setRecords(List<? extends BaseRecord> list) {
		records.addAll(list);
		checked.addAll(list);
	}

	@Override
	public List getRecords() {
		return records;
	}

	@Override
	public void setLogFile(File file) {
	}

	@Override
	public boolean isRecordChecked(BaseRecord br) {
		return checked.contains(br);
	}

	@Override
	public void setRecordChecked(BaseRecord br, boolean b) {
		if (b)
			checked.add(br);
		else
			checked.remove(br);
	}

	@Override
	public void setSelectionMode(boolean b) {
		checked.clear();
		if (b)
			checked.addAll(records);
	}

	@Override
	public int getRecordCount() {
		return checked.size();
	}
}
