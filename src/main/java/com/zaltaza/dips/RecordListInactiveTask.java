/*
 * A posted task that marks the logger's record list inactive by calling setActive(false) on it.
 */
package com.zaltaza.dips;

final class RecordListInactiveTask implements Runnable {
    final DipsLogger logger;

    RecordListInactiveTask(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void run() {
        logger.recordList.setActive(false);
    }
}
