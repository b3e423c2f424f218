/*
 * Opens the logger's overflow menu when its button is tapped, then vibrates for 100 ms as
 * feedback.
 */
package com.zaltaza.dips;

import android.view.View;

final class OverflowButtonListener implements View.OnClickListener {
    final DipsLogger logger;

    OverflowButtonListener(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public void onClick(View v) {
        logger.showOverflowMenu();
        logger.vibrator.vibrate(100);
    }
}
