package com.zaltaza.dips;

import android.view.View;

/**
 * Forwards every click to DipsLogger.handleClick with the owning logger.
 */
final class ClickListener implements View.OnClickListener {
    final DipsLogger logger;

    ClickListener(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void onClick(View logButton) {
        logger.handleClick(logButton);
    }
}
