/*
 * Answers each vibrate request from the views with a fixed 100-millisecond vibration on the
 * logger's vibrator.
 */
package com.zaltaza.dips;

import com.zaltaza.dips.views.VibrateListener;

final class VibrationFeedbackListener implements VibrateListener {
    final DipsLogger logger;

    VibrationFeedbackListener(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void onVibrate() {
        logger.vibrator.vibrate(100L);
    }
}
