/*
 * Handles messages from a connected node over the Wearable API. A message on the data path has its
 * payload stored as a timestamped data item, and a reply describing this device and build goes
 * back to the sender. A message on the start path launches WearLoggerActivity, with the payload as
 * extras. One GoogleApiClient, connected in onCreate and disconnected in onDestroy, carries both
 * the data put and the reply. Peer connect and disconnect events do nothing beyond logDebug.
 */
package com.zaltaza.dips;

import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

public class WearableListenerServiceImpl extends WearableListenerService {
    /**
     * Shared by the put and send calls in onMessageReceived; it lives from onCreate to onDestroy.
     */
    GoogleApiClient googleApiClient;

    private static void logDebug(String tag) {
        if (BuildConfig.DEBUG) {
            new StringBuilder().append(tag).append("_GMS");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onPeerConnected(Node peer) {
        logDebug("WearListenerSvcImpl");
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        logDebug("WearListenerSvcImpl");
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        logDebug("WearListenerSvcImpl");
        String path = messageEvent.getPath();
        // A null path or any path not listed in the switch is ignored.
        if (path != null)
            switch (path) {
                case "/dips/data/WearF0a1":
                byte[] data = messageEvent.getData();
                // Payloads of zero or one byte produce neither a data item nor a reply.
                if (data != null && data.length > 1) {
                    DataMap dataMap = DataMap.fromByteArray(data);
                    // A fresh timestamp makes each put differ from the stored item, since the Data
                    // API reports only items whose content changed.
                    dataMap.putLong("timeModified", System.currentTimeMillis());
                    // The item uses the message path, so each put replaces the previous item at
                    // that path.
                    PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
                    DataMap map = dataMapRequest.getDataMap();
                    map.putAll(dataMap);
                    PutDataRequest request = dataMapRequest.asPutDataRequest();
                    logDebug("WearListenerSvcImpl");
                    Wearable.DataApi.putDataItem(googleApiClient, request).setResultCallback(new WatchResultCallback(null, path));

                    // The reply is sent whether or not the put succeeds, because putDataItem
                    // returns at once with a pending result.
                    DataMap sysInfo = new DataMap();
                    sysInfo.putString("wearPlatform.MANUFACTURER", Build.MANUFACTURER);
                    sysInfo.putString("wearPlatform.DEVICE", Build.DEVICE);
                    sysInfo.putString("wearPlatform.MODEL", Build.MODEL);
                    sysInfo.putInt("wearPlatform.API_INT", Build.VERSION.SDK_INT);
                    sysInfo.putString("wearPlatform.API_RELEASE", Build.VERSION.RELEASE);
                    // The version code and name are fixed literals here, not read from the build.
                    sysInfo.putInt("wearPlatform.VERSION_CODE", 75);
                    sysInfo.putString("wearPlatform.VERSION_NAME", "2.0");
                    sysInfo.putBoolean("wearPlatform.DEBUG", BuildConfig.DEBUG);
                    String nodeId = messageEvent.getSourceNodeId();
                    byte[] payload = sysInfo.toByteArray();
                    // The reply goes only to the node that sent the message, on the request path
                    // with "/r" appended.
                    Wearable.MessageApi.sendMessage(googleApiClient, nodeId, "/dips/data/WearF0a1/r", payload).setResultCallback(new WatchResultCallback(null, "/dips/data/WearF0a1/r"));
                }
                break;
                case "/start-activity/WearLoggerActivity": {
                    Intent intent = new Intent(this, WearLoggerActivity.class);
                    // The service has no activity task of its own, so a new task is needed to
                    // start the activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This branch assumes the payload is a serialized DataMap and does no length
                    // check; its entries become extras, and watchStartedFromPhone is added
                    // alongside them.
                    intent.putExtras(DataMap.fromByteArray(messageEvent.getData()).toBundle());
                    intent.putExtra("watchStartedFromPhone", true);
                    startActivity(intent);
                }
                break;
            }
    }
}
