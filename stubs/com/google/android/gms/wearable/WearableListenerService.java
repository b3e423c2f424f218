// Stand-in for Google Play services' com.google.android.gms.wearable.WearableListenerService: a
// Service that the in-process data layer (WearableNetwork) calls once a test registered it on a
// node; every callback does nothing unless overridden.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service
        implements DataApi.DataListener, MessageApi.MessageListener, NodeApi.NodeListener {
    /**
     * Null here, where WearableNetwork calls the callbacks directly; the real service returns the
     * binder that the system delivers events through.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onPeerConnected(Node peer) {
    }

    @Override
    public void onPeerDisconnected(Node peer) {
    }
}
