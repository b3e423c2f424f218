// Part of the stand-in for Google Play services' Wearable API: the in-process data layer behind
// DataApi, MessageApi and NodeApi. Each GoogleApiClient belongs to a node: the one bound to its
// context's class (bind), else "watch" in the watch program (system property dips.wear) and "phone"
// otherwise. Nodes are reachable while set online; messages, data events and peer changes reach
// the listeners of connected clients on their nodes and the listener services registered there,
// always on the main looper.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WearableNetwork {
    /** What GoogleApiAvailability answers and what connect() gives: SUCCESS unless a test sets it. */
    public static volatile int playServicesStatus = ConnectionResult.SUCCESS;

    private static final Map<String, String> nodeByContextClass = new HashMap<>();
    private static final Set<String> onlineNodes = new LinkedHashSet<>();
    private static final Map<String, List<WearableListenerService>> services = new HashMap<>();
    private static final Map<GoogleApiClient, Client> clients = new IdentityHashMap<>();
    private static final Map<String, byte[]> dataItems = new LinkedHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static final class Client {
        final String nodeId;
        final List<Object> listeners = new ArrayList<>();

        Client(String nodeId) {
            this.nodeId = nodeId;
        }
    }

    private WearableNetwork() {
    }

    /** Puts the clients built with a context of this class on the given node. */
    public static synchronized void bind(Class<?> contextClass, String nodeId) {
        nodeByContextClass.put(contextClass.getName(), nodeId);
    }

    /** Makes a node reachable or not; the other nodes' NodeListeners hear of it. */
    public static void setOnline(final String nodeId, final boolean online) {
        synchronized (WearableNetwork.class) {
            if (online ? !onlineNodes.add(nodeId) : !onlineNodes.remove(nodeId)) {
                return;
            }
        }
        final Node node = new Node(nodeId);
        for (final Object listener : listenersNotOn(nodeId, NodeApi.NodeListener.class)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (online) {
                        ((NodeApi.NodeListener) listener).onPeerConnected(node);
                    } else {
                        ((NodeApi.NodeListener) listener).onPeerDisconnected(node);
                    }
                }
            });
        }
    }

    /** Registers a created listener service of the app on a node, as the system would bind it. */
    public static synchronized void addService(String nodeId, WearableListenerService service) {
        if (!services.containsKey(nodeId)) {
            services.put(nodeId, new ArrayList<WearableListenerService>());
        }
        services.get(nodeId).add(service);
    }

    /** Forgets every node, client, service and data item. */
    public static synchronized void reset() {
        playServicesStatus = ConnectionResult.SUCCESS;
        nodeByContextClass.clear();
        onlineNodes.clear();
        services.clear();
        clients.clear();
        dataItems.clear();
    }

    static synchronized String nodeOf(Context context) {
        String node = nodeByContextClass.get(context.getClass().getName());
        if (node != null) {
            return node;
        }
        return Boolean.getBoolean("dips.wear") ? "watch" : "phone";
    }

    public static synchronized void attach(GoogleApiClient client, Context context) {
        clients.put(client, new Client(nodeOf(context)));
    }

    public static synchronized void dropListeners(GoogleApiClient client) {
        Client c = clients.get(client);
        if (c != null) {
            c.listeners.clear();
        }
    }

    static synchronized String nodeOf(GoogleApiClient client) {
        return clients.get(client).nodeId;
    }

    static synchronized void addListener(GoogleApiClient client, Object listener) {
        Client c = clients.get(client);
        if (!c.listeners.contains(listener)) {
            c.listeners.add(listener);
        }
    }

    static synchronized void removeListener(GoogleApiClient client, Object listener) {
        clients.get(client).listeners.remove(listener);
    }

    static synchronized List<Node> connectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<>();
        for (String id : onlineNodes) {
            if (!id.equals(nodeOf(client))) {
                nodes.add(new Node(id));
            }
        }
        return nodes;
    }

    private static synchronized List<Object> listenersOn(String nodeId, Class<?> type) {
        List<Object> found = new ArrayList<>();
        for (Map.Entry<GoogleApiClient, Client> entry : clients.entrySet()) {
            if (entry.getKey().isConnected() && entry.getValue().nodeId.equals(nodeId)) {
                for (Object listener : entry.getValue().listeners) {
                    if (type.isInstance(listener)) {
                        found.add(listener);
                    }
                }
            }
        }
        if (services.containsKey(nodeId)) {
            found.addAll(services.get(nodeId));
        }
        return found;
    }

    private static synchronized List<Object> listenersNotOn(String nodeId, Class<?> type) {
        List<Object> found = new ArrayList<>();
        Set<String> nodes = new LinkedHashSet<>(onlineNodes);
        for (Client c : clients.values()) {
            nodes.add(c.nodeId);
        }
        nodes.addAll(services.keySet());
        nodes.remove(nodeId);
        for (String node : nodes) {
            found.addAll(listenersOn(node, type));
        }
        return found;
    }

    static int sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        synchronized (WearableNetwork.class) {
            if (!onlineNodes.contains(nodeId) || nodeId.equals(nodeOf(client))) {
                return 4000; // TARGET_NODE_NOT_CONNECTED
            }
        }
        final MessageEvent event = new MessageEvent(path, data == null ? null : data.clone(), nodeOf(client));
        for (final Object listener : listenersOn(nodeId, MessageApi.MessageListener.class)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((MessageApi.MessageListener) listener).onMessageReceived(event);
                }
            });
        }
        return 0;
    }

    /**
     * Only the writer's node and the nodes online at the time of the write hear of the change, and
     * a node that comes online later gets no event, whereas the library syncs data items to a node
     * when it reconnects and calls onDataChanged there.
     */
    static void putDataItem(GoogleApiClient client, PutDataRequest request) {
        String writer = nodeOf(client);
        Uri uri = Uri.parse("wear://" + writer + request.path);
        final DataItem item = new DataItem(uri, request.data.clone());
        Set<String> nodes = new LinkedHashSet<>();
        synchronized (WearableNetwork.class) {
            if (Arrays.equals(dataItems.get(uri.toString()), request.data)) {
                return;
            }
            dataItems.put(uri.toString(), request.data.clone());
            nodes.add(writer);
            nodes.addAll(onlineNodes);
        }
        for (String node : nodes) {
            for (final Object listener : listenersOn(node, DataApi.DataListener.class)) {
                // Listener services are called on the main looper here as well, while the library
                // calls WearableListenerService callbacks on a background thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DataEventBuffer events = new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item));
                        ((DataApi.DataListener) listener).onDataChanged(events);
                    }
                });
            }
        }
    }

    /** Items whose path matches; a uri with a host matches that node only. */
    static synchronized List<DataItem> dataItems(Uri uri) {
        List<DataItem> found = new ArrayList<>();
        for (Map.Entry<String, byte[]> entry : dataItems.entrySet()) {
            Uri itemUri = Uri.parse(entry.getKey());
            if (itemUri.getPath().equals(uri.getPath())
                    && (uri.getHost() == null || uri.getHost().equals(itemUri.getHost()))) {
                found.add(new DataItem(itemUri, entry.getValue().clone()));
            }
        }
        return found;
    }
}
