package com.zaltaza.dips;

import android.support.v7.widget.PopupMenu;
import android.view.View;

final class OverflowMenuOpener implements View.OnClickListener {

	final DipsLogger logger;
	
	OverflowMenuOpener(DipsLogger logger) {
		this.logger = logger;
	}
	
	@Override
	public final void onClick(View v) {
		PopupMenu menu = new PopupMenu(logger.getThemedContext(), v);
		// Reuses the add_remove_ctx menu, here for planes, and each opening vibrates for 100
		// milliseconds.
		menu.getMenuInflater().inflate(R.menu.add_remove_ctx,  menu.getMenu());
		menu.setOnMenuItemClickListener(new OverflowMenuItemListener(this));
		menu.show();
		logger.vibrator.vibrate(100);
	}
}
