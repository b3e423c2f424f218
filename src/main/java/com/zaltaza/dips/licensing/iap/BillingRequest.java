package com.zaltaza.dips.licensing.iap;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * A base class for making a request to Android Market.
 */
abstract class BillingRequest {

    /**
     * The service that we're going to pass the response to.
     */
    final BillingService service;

    /**
     * The ID of the startService command.
     */
    private final int startId;

    /**
     * Set by execute. A negative id is never registered, so no response is routed back to the
     * request.
     */
    protected long requestId;

    /**
     * @param startId the start ID of the service command that created this request
     */
    public BillingRequest(BillingService service, int startId) {
        this.service = service;
        this.startId = startId;
    }


    protected static void logResponse(String request, Bundle response) {
        // A missing RESPONSE_CODE reads as 0.
        int intResponseCode = response.getInt("RESPONSE_CODE");
        ResponseCode responseCode = ResponseCode.fromOrdinal(intResponseCode);
        if (DebugFlags.debug) {
            Log.e("BillingService", request + " received " + responseCode.toString());
        }
    }

    public final int getStartId() {
        return startId;
    }


    /**
     * Run the request, starting the connection if necessary.
     *
     * @return true if the request was executed or queued; false if there was an error starting the
     *         connection
     */
    public final boolean enqueue() {
        // Tries to send right away. If the service is unbound, it binds and queues the request for
        // onServiceConnected. Returns false only when binding fails, and then the request is
        // dropped.
        boolean executeIfFailed = execute();
        if (!executeIfFailed) {
            boolean bindSuccess = service.bindToMarketService();
            if (bindSuccess) {
                BillingService.pendingRequests.add(this);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Run the request, if we're bound to the MarketBillingService.
     *
     * @return true if we were bound to the MarketBillingService and the request was sent
     */
    public final boolean execute() {
        if (DebugFlags.debug) {
            getClass().getSimpleName();
        }
        if (BillingService.marketService != null) {
            try {
                requestId = sendRequest();
                if (DebugFlags.debug) {
                    new StringBuilder("request id: ").append(requestId);
                }
                // The request counts as sent even with a negative id, but then it is not tracked.
                if (requestId >= 0) {
                    BillingService.requestsById.put(requestId, this);
                }
                return true;
            } catch (RemoteException e) {
                onRemoteError(e);
            }
        }
        return false;
    }

    protected abstract long sendRequest() throws RemoteException;

    /**
     * Clearing the service makes execute return false, so enqueue rebinds and queues this request.
     */
    protected void onRemoteError(RemoteException e) {
        BillingService.marketService = null;
    }

    protected void onResponseCode(ResponseCode responseCode) {
        // default implementation does nothing
    }


    /**
     * Creates a bundle with the Market Billing API version 1, the request type and the
     * package name for use in a call to <code>sendBillingRequest</code>.
     *
     * @param request the request type
     * @return a bundle for use in a call to <code>sendBillingRequest</code>
     */
    protected final Bundle makeRequestBundle(String request) {
        // Every request carries API version 1 and this app's package name.
        final Bundle request1 = new Bundle();
        request1.putString("BILLING_REQUEST", request);
        request1.putInt("API_VERSION", 1);
        request1.putString("PACKAGE_NAME", this.service.getPackageName());
        return request1;
    }
}
