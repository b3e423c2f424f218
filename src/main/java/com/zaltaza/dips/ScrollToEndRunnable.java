/*
 * A posted task that scrolls the logger's record list to its last entry by calling
 * scrollToEnd(true).
 */
package com.zaltaza.dips;

final class ScrollToEndRunnable implements Runnable {

	final DipsLogger logger;
	
	ScrollToEndRunnable(DipsLogger logger) {
		this.logger = logger;
	}

	@Override
	public final void run() {
		this.logger.recordList.scrollToEnd(true);
	}
}
