package com.zaltaza.dips.licensing.iap;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Sends in-app billing requests to the Android Market billing service and
 * handles the intents it sends back.
 */
public class BillingService extends Service implements ServiceConnection {

    /**
     * The Android Market in-app billing service interface.
     */
    static com.android.vending.a.a_2 marketService;
    /**
     * The list of requests that are pending while we are waiting for the
     * connection to the Market service to be established.
     */
    static LinkedList<BillingRequest> pendingRequests
            = new LinkedList<BillingRequest>();
    /**
     * The list of requests that we have sent to Android Market but for which we
     * have not yet received a response code.
     */
    static HashMap<Long, BillingRequest> requestsById =
            new HashMap<Long, BillingRequest>();

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means no client can bind to this service.
        return null;
    }

    /**
     * Called when the connection to the Market service is established.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (DebugFlags.debug) {
            new StringBuilder("Billing service connected: ").append(name.flattenToString());
        }
        // Requests queued while the service was unbound are sent as soon as it connects.
        marketService = com.android.vending.a.b.a(service);
        processPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With this null, execute returns false, so later requests are queued and trigger a
        // rebind.
        marketService = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Only used by older platforms. onStartCommand is overridden without calling super, so
        // newer platforms do not route commands through here as well.
        handleCommand2(intent, startId);
    }

    /**
     * @return a "sticky" service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which is ignored.
        if (intent != null) {
            handleCommand2(intent, startId);
        }
        return START_STICKY;
    }

    /**
     * Handles a command sent to the service using startService().
     * @param intent the {@link Intent} to handle this service command
     * @param startId the start ID for this command
     */
    private void handleCommand2(Intent intent, int startId) {
        String action = intent.getAction();
        if (DebugFlags.debug) {
            Log.i("BillingService", "handleCommand() action: " + action);
        }
        if ("com.zaltaza.dips.CONFIRM_NOTIFICATION".equals(action)) {
            String[] notifyIds = intent.getStringArrayExtra("notification_id");
            confirmNotifications(startId, notifyIds);
        } else if ("com.zaltaza.dips.GET_PURCHASE_INFORMATION".equals(action)) {
            String notifyId = intent.getStringExtra("notification_id");
            new PurchaseInfoRequest(this, startId, new String[]{notifyId}).enqueue();
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            handlePurchaseStateChanged(startId, signedData, signature);
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // A missing request_id reads as -1, and a missing response_code is treated as
            // RESULT_ERROR.
            long requestId = intent.getLongExtra("request_id", -1);
            int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
            ResponseCode responseCode = ResponseCode.fromOrdinal(responseCodeIndex);
            // pass the response code to the request that is waiting for it
            BillingRequest request = requestsById.get(requestId);
            if (request != null) {
                if (DebugFlags.debug) {
                    new StringBuilder().append(request.getClass().getSimpleName()).append(": ").append(responseCode);
                }
                request.onResponseCode(responseCode);
            }
            // Removed whether or not a request was waiting, so each id is answered at most once.
            requestsById.remove(requestId);
        }
    }

    private void handlePurchaseStateChanged(int startId, String signedData, String signature) {
        // A null result means verification failed, so nothing is notified or confirmed.
        ArrayList<PurchaseInfo> purchases = SignatureVerifier.verifyPurchase(signedData, signature);
        if (purchases == null) {
            return;
        }
        ArrayList<String> notifyList = new ArrayList<String>();
        for (PurchaseInfo pi : purchases) {
            if (pi.notificationId != null) {
                notifyList.add(pi.notificationId);
            }
            // Every purchase is notified, but only those carrying a notification id are confirmed.
            PurchaseNotifier.notifyPurchaseStateChange(this, pi.purchaseState, pi.productId, pi.orderId,
                    pi.purchaseTime, pi.developerPayload);
        }
        if (!notifyList.isEmpty()) {
            String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
            confirmNotifications(startId, notifyIds);
        }
    }

    private boolean confirmNotifications(int startId, String[] notifyIds) {
        return new ConfirmNotificationsRequest(this, startId, notifyIds).enqueue();
    }

    /**
     * Binds to the MarketBillingService.
     */
    final boolean bindToMarketService() {
        try {
            if (DebugFlags.debug) { Log.i("BillingService", "binding to Market billing service");}
            Intent intent = new Intent("com.android.vending.billing" +
                    ".MarketBillingService.BIND");
            // From API 21, implicit service intents must name a package, or bindService throws
            // IllegalArgumentException.
            if (Build.VERSION.SDK_INT >= 21) {
                intent.setPackage("com.android.vending");
            }
            if (bindService(intent, BillingService.this,
                    Context.BIND_AUTO_CREATE))
                return true;
            Log.e("BillingService", "Could not bind to service.");
        } catch (SecurityException e) {
            Log.e("BillingService", "Security exception: " + e);
        }
        return false;
    }

    /**
     * Runs any pending requests that are waiting for a connection to the service to be established.
     * Binds again if one of them cannot be executed.
     */
    private void processPendingRequests() {
        // Drains the queue in order and stops at the first request that cannot execute, leaving it
        // at the head. It then rebinds. Once the queue is empty, stopSelf(maxStartId) stops the
        // service only if no later start id has arrived. If nothing ran, the service keeps
        // running.
        int maxStartId = -1;
        while (true) {
            BillingRequest request = pendingRequests.peek();
            if (request == null) {
                if (maxStartId >= 0) {
                    if (DebugFlags.debug) {
                        Log.i("BillingService", "stopping service, startId: " + maxStartId);
                    }
                    stopSelf(maxStartId);
                }
                return;
            }
            if (!request.execute()) {
                break;
            }
            pendingRequests.remove();
            if (maxStartId < request.getStartId()) {
                maxStartId = request.getStartId();
            }
        }
        // Reached only through the break, that is, while a request is still queued.
        bindToMarketService();
    }

    public final void attachToContext(Context context) {
        this.attachBaseContext(context);
    }

}
