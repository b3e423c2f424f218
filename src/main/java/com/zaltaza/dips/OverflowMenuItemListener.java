package com.zaltaza.dips;

import android.support.v7.widget.di;
import android.view.MenuItem;

final class OverflowMenuItemListener implements di {

	final OverflowMenuOpener parent;
	OverflowMenuItemListener(OverflowMenuOpener parent) {
		this.parent = parent;
	}

	@Override
	public final boolean a(MenuItem item) {
		boolean shown = false;
		// Add opens the add-plane dialog and remove asks to confirm the deletion. Other items
		// return false.
		switch (item.getItemId()) {
		case R.id.menu_add:
			shown = true;
			DipsLogger.showAddPlaneDialog(parent.logger);
			break;
		case R.id.menu_remove:
			shown = true;
			parent.logger.confirmDeletePlane();
			break;
		}
		return shown;
	}
}
