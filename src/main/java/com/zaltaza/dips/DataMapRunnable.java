/*
 * Wraps a data map so that applying it to the logger's shared view model can be queued as a
 * Runnable.
 */
package com.zaltaza.dips;

import com.google.android.gms.wearable.DataMap;

final class DataMapRunnable implements Runnable {

	final DipsLogger logger;
	final DataMap map;
	
	DataMapRunnable(DipsLogger logger, DataMap map) {
		this.logger = logger;
		this.map = map;
	}

	@Override
	public final void run() {
		logger.applySharedViewModel(map);
	}
}
