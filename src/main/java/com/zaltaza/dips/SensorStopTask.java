package com.zaltaza.dips;

final class SensorStopTask implements Runnable {
    final DipsLogger logger;

    SensorStopTask(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void run() {
        // Marks the record list inactive whenever run.
        logger.recordList.setActive(false);
    }
}
