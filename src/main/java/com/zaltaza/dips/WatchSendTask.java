/*
 * An AsyncTask that sends one message to each id returned by getConnectedNodeIds, calling the
 * activity's sendMessage per node from doInBackground.
 */
package com.zaltaza.dips;

import android.os.AsyncTask;

/**
 * The watch's message sender: sends one message to every connected node off the UI thread. A null
 * payload goes out as an empty array.
 */
final class WatchSendTask extends AsyncTask {
    final WearLoggerActivity activity;
    final String path;
    final byte[] payload;
    /**
     * Fixed when the task is built, so every node gets the same start time.
     */
    final long startTime = System.currentTimeMillis();

    WatchSendTask(WearLoggerActivity activity, String path, byte[] payload) {
        this.activity = activity;
        this.path = path;
        this.payload = payload;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        byte[] data = payload != null ? payload : new byte[0];
        // Runs on the background thread, and with no connected nodes nothing is sent.
        for (Object node : activity.getConnectedNodeIds()) {
            activity.sendMessage((String) node, path, data, startTime);
        }
        return null;
    }
}
