// Stand-in for Google Play services' com.google.android.gms.wearable.MessageApi: messages of the
// in-process data layer (WearableNetwork); status 4000 when the target node is not reachable.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class MessageApi {
    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static final class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        int code = WearableNetwork.sendMessage(client, nodeId, path, data);
        // The result is set only after delivery is already queued; the real result also carries a
        // request id.
        return new PendingResult<>(new SendMessageResult(new Status(code)));
    }

    public void addListener(GoogleApiClient client, MessageListener listener) {
        WearableNetwork.addListener(client, listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        WearableNetwork.removeListener(client, listener);
    }
}
