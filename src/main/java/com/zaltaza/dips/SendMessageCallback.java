/*
 * Result callback for one sent message: it logs the status code when the send failed, and for
 * /StrikeDipUpdate it releases the busy flag.
 */
package com.zaltaza.dips;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

final class SendMessageCallback implements ResultCallback {
    final DipsLogger logger;
    final long sentAt;
    final String path;

    SendMessageCallback(DipsLogger logger, long sentAt, String path) {
        this.logger = logger;
        this.sentAt = sentAt;
        this.path = path;
    }

    @Override
    public final void onResult(Result result) {
        final MessageApi.SendMessageResult sendMessageResult = (MessageApi.SendMessageResult) result;
        long receivedAt = System.currentTimeMillis();

        if (!sendMessageResult.getStatus().isSuccess()) {
            Log.e(
                "DipsLogger", "Failed to send message with status code: " + sendMessageResult.getStatus().getStatusCode()
            );
        }

        // SensorUpdateListener sets busyFlag before each /StrikeDipUpdate send. Clearing it here,
        // even after a failure, lets the next update send; without this, sending would wait for
        // the 5-second timeout.
        if ("/StrikeDipUpdate".equals(path)) {
            logger.busyFlag.set(false);
        }
    }
}
