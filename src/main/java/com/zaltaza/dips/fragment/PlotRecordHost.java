/*
 * Host callbacks for plot record views: add a map tile layer, show a record, refresh, clear the
 * selection, change page.
 */
package com.zaltaza.dips.fragment;

import com.zaltaza.dips.map.TileProviderWrapper;
import com.zaltaza.dips.logging.BaseRecord;

public interface PlotRecordHost {
	void addMapLayer(TileProviderWrapper l);
	boolean showRecord(BaseRecord r);
	void refreshView();
	void clearSelection();
	void showPage(int i);
}
