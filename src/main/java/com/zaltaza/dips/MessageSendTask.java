/*
 * A background task that sends one message, taken from the first OutgoingMessage argument, to
 * every node the logger reports as connected. A null payload becomes an empty byte array, and
 * startTime, fixed when the task is built, goes with each send.
 */
package com.zaltaza.dips;

import android.os.AsyncTask;

class MessageSendTask extends AsyncTask {
    final DipsLogger logger;
    long startTime = System.currentTimeMillis();

    MessageSendTask(DipsLogger logger) {
        super();
        this.logger = logger;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        OutgoingMessage[] messages = (OutgoingMessage[]) args;
        String path = messages[0].path;
        byte[] data = messages[0].payload;
        if (data == null) {
            data = new byte[0];
        }
        for (String node : logger.getConnectedNodeIds()) {
            logger.sendWearMessage(node, path, data, startTime);
        }
        return null;
    }
}
