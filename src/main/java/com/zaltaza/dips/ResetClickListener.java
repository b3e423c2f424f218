package com.zaltaza.dips;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    final DipsLogger logger;

    ResetClickListener(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public void onClick(View v) {
        // Opens the overflow menu first, then vibrates 100 ms as confirmation.
        logger.showOverflowMenu();
        logger.vibrator.vibrate(100);
    }
}
