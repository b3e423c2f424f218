/*
 * Result callback for Wearable calls made on the watch. The path serves only to label the log
 * line.
 */
package com.zaltaza.dips;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Logs a failed message send or data-item write on the watch. A given busy flag (the watch's
 * one-update-in-flight flag) is freed whatever the outcome.
 */
final class WatchResultCallback implements ResultCallback {
    final AtomicBoolean busyFlag;
    final String path;

    WatchResultCallback(AtomicBoolean busyFlag, String path) {
        this.busyFlag = busyFlag;
        this.path = path;
    }

    @Override
    public final void onResult(Result result) {
        // Only failures are logged, with their status code; success is silent.
        if (!result.getStatus().isSuccess()) {
            Log.e("WearLoggerActivity", "Failed " + path + " with status code: " + result.getStatus().getStatusCode());
        }
        // A null flag means the call was not gated. Clearing the flag on success and on failure
        // alike reopens a compareAndSet(false, true) gate such as the one WearSensorHandler uses.
        if (busyFlag != null) {
            busyFlag.set(false);
        }
    }
}
