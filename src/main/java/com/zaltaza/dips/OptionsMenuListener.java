package com.zaltaza.dips;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class OptionsMenuListener implements PopupMenu.OnMenuItemClickListener {

	final DipsLogger logger;
	
	OptionsMenuListener(DipsLogger logger) {
		this.logger = logger;
	}
	
	/**
	 * Passes the chosen item to the logger's options handling and returns its result.
	 */
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
	    return logger.onOptionsItemSelected(item);
	}
}
