/*
 * Handles the exit dialog's button. With no watch connected, or in THIS_ONLY mode, the logger
 * activity finishes at once. Otherwise ExitTask first sends a finish-activity message to the
 * connected nodes and finishes the activity afterwards.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;

import com.zaltaza.dips.logging.SensorSharing;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final DipsLogger logger;

    ExitDialogListener(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!logger.wearConnected || logger.remoteMode == SensorSharing.THIS_ONLY) {
            logger.finish();
        } else {
            new ExitTask(this).execute(
                    new OutgoingMessage[]{new OutgoingMessage(logger, "/finish-activity/WearLoggerActivity", null)});
        }
    }
}
