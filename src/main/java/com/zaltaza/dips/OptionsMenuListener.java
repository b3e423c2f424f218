/*
 * Routes popup menu clicks to the logger's options menu handler and returns its result, so the
 * popup and the options menu share one handler.
 */
package com.zaltaza.dips;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class OptionsMenuListener implements PopupMenu.OnMenuItemClickListener {

	final DipsLogger logger;
	
	OptionsMenuListener(DipsLogger logger) {
		this.logger = logger;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
	    return logger.onOptionsItemSelected(item);
	}
}
