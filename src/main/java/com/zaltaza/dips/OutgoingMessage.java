/*
 * Holds a message path, an optional byte payload and the logger that sends it, as consumed by
 * MessageSendTask.
 */
package com.zaltaza.dips;

final class OutgoingMessage {
    final DipsLogger logger;
    String path;
    byte[] payload;

    OutgoingMessage(DipsLogger logger, String path, byte[] payload) {
        this.logger = logger;
        this.path = path;
        this.payload = payload;

    }
}
