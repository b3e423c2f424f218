package com.zaltaza.dips;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class OverflowMenuItemListener implements PopupMenu.OnMenuItemClickListener {

	final OverflowMenuOpener parent;
	OverflowMenuItemListener(OverflowMenuOpener parent) {
		this.parent = parent;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		boolean shown = false;
		// Add opens the add-plane dialog and remove asks to confirm the deletion. Other items
		// return false.
		switch (item.getItemId()) {
		case R.id.menu_add:
			shown = true;
			parent.logger.showAddPlaneDialog();
			break;
		case R.id.menu_remove:
			shown = true;
			parent.logger.confirmDeletePlane();
			break;
		}
		return shown;
	}
}
