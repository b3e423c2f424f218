/*
 * Answers a VibrateListener callback by vibrating the logger's vibrator for 100 milliseconds.
 */
package com.zaltaza.dips;

import com.zaltaza.dips.views.VibrateListener;

final class VibrateAction implements VibrateListener {

	final DipsLogger logger;
	
	VibrateAction(DipsLogger logger) {
		this.logger = logger;
	}
	
	@Override
	public void onVibrate() {
		logger.vibrator.vibrate(100);
	}

}
