package com.zaltaza.dips;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    final DipsLogger logger;

    ResetClickListener(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public void onClick(View v) {
        // Resets the logging state first, then vibrates 100 ms as confirmation.
        DipsLogger.resetState(logger);
        logger.vibrator.vibrate(100);
    }
}
