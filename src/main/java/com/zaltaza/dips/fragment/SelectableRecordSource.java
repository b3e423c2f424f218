/*
 * A RecordSource whose records can be checked one at a time, with a selection mode switch and a
 * record count.
 */
package com.zaltaza.dips.fragment;

import com.zaltaza.dips.logging.BaseRecord;

public interface SelectableRecordSource extends RecordSource{

	boolean isRecordChecked(BaseRecord br);
	void setRecordChecked(BaseRecord br, boolean b);
	void setSelectionMode(boolean b);
	int getRecordCount();

}
