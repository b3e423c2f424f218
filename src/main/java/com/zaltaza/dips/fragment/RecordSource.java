/*
 * Supplies the current record list and accepts a new log file.
 */
package com.zaltaza.dips.fragment;

import java.io.File;
import java.util.List;

public interface RecordSource {
	List getRecords();
	void setLogFile(File file);
}
