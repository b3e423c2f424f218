/*
 * Handles the add and remove entries of the popup built by PlaneMenuOpener, passing each choice to
 * the logger reached through that opener.
 */
package com.zaltaza.dips;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class PlaneMenuItemListener implements PopupMenu.OnMenuItemClickListener {

	final PlaneMenuOpener parent;
	PlaneMenuItemListener(PlaneMenuOpener parent) {
		this.parent = parent;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		boolean shown = false;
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
		// True only for the two known items, which tells the menu the click was handled.
		return shown;
	}
}
