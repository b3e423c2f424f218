// Stand-in for Google Play services' com.google.android.gms.wearable.NodeApi: the nodes of the
// in-process data layer (WearableNetwork).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class NodeApi {
    public interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    public static final class GetConnectedNodesResult implements Result {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    /**
     * Carries no node here, unlike the real result, whose getNode gives the local node.
     */
    public static final class GetLocalNodeResult implements Result {
        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult(WearableNetwork.connectedNodes(client)));
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<>(new GetLocalNodeResult());
    }

    public void addListener(GoogleApiClient client, NodeListener listener) {
        WearableNetwork.addListener(client, listener);
    }

    public void removeListener(GoogleApiClient client, NodeListener listener) {
        WearableNetwork.removeListener(client, listener);
    }
}
