package com.zaltaza.dips;

import com.zaltaza.dips.views.VibrateListener;

final class VibrationFeedbackListener implements VibrateListener {
    final DipsLogger logger;

    VibrationFeedbackListener(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void vibrate() {
        // A fixed 100 ms pulse is given as feedback whenever a view asks.
        logger.vibrator.vibrate(100L);
    }
}
