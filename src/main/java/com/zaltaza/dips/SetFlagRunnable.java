package com.zaltaza.dips;

final class SetFlagRunnable implements Runnable {

	final DipsLogger logger;
	
	SetFlagRunnable(DipsLogger logger) {
		this.logger = logger;
	}

	@Override
	public final void run() {
		this.logger.recordList.scrollToEnd(true);
	}
}
