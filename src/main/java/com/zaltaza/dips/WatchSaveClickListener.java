/*
 * Click handler that calls saveRecord(true), whereas a save requested by the phone through
 * MessageReceivedRunnable calls saveRecord(false).
 */
package com.zaltaza.dips;

import android.view.View;

/**
 * The watch's save button: saves with the cancel timer.
 */
final class WatchSaveClickListener implements View.OnClickListener {
    final WearLoggerActivity activity;

    WatchSaveClickListener(WearLoggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.saveRecord(true);
    }
}
