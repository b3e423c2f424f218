/*
 * Turns a watch message into an intent for the phone logger activity. The message's DataMap
 * becomes the intent's extras, plus a flag that tells the logger it was started from the watch.
 */
package com.zaltaza.dips;

import android.content.Intent;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * The phone's listener service: a sharing mode chosen on the watch starts the logger, or hands
 * the mode to the running one, with the watch's file name and description.
 */
public class PhoneListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Every other path is ignored.
        if ("/StrikeDipRemoteMode".equals(messageEvent.getPath())) {
            Intent intent = new Intent(this, DipsLogger.class);
            // NEW_TASK is needed to start an activity from a service. SINGLE_TOP makes a logger
            // already on top take the intent instead of a second copy starting.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(DataMap.fromByteArray(messageEvent.getData()).toBundle());
            intent.putExtra("phoneStartedFromWatch", true);
            startActivity(intent);
        }
    }
}
