package com.zaltaza.dips;

import android.support.v7.widget.df;
import android.view.View;

final class OverflowMenuOpener implements View.OnClickListener {

	final DipsLogger logger;
	
	OverflowMenuOpener(DipsLogger logger) {
		this.logger = logger;
	}
	
	@Override
	public final void onClick(View v) {
		df menu = new df(logger.getThemedContext(), v);
		// Reuses the add_remove_ctx menu, here for planes, and each opening vibrates for 100
		// milliseconds.
		menu.b().inflate(R.menu.add_remove_ctx,  menu.a());
		menu.a(new OverflowMenuItemListener(this));
		menu.c();
		logger.vibrator.vibrate(100);
	}
}
