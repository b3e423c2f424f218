/*
 * On a tap, builds an add/remove popup anchored to the tapped view, wires its clicks to
 * PlaneMenuItemListener, shows it and vibrates for 100 ms.
 */
package com.zaltaza.dips;

import android.support.v7.widget.PopupMenu;
import android.view.View;

final class PlaneMenuOpener implements View.OnClickListener {

	final DipsLogger logger;
	
	PlaneMenuOpener(DipsLogger logger) {
		this.logger = logger;
	}
	
	@Override
	public final void onClick(View v) {
		// The logger's themed context gives the popup the logger's theme.
		PopupMenu menu = new PopupMenu(logger.getThemedContext(), v);
		menu.getMenuInflater().inflate(R.menu.add_remove_ctx,  menu.getMenu());
		menu.setOnMenuItemClickListener(new PlaneMenuItemListener(this));
		menu.show();
		logger.vibrator.vibrate(100);
	}
}
