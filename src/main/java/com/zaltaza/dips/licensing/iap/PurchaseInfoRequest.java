/*
 * Fetches the orders behind the given notification ids. The request is tagged with a fresh nonce
 * so that SignatureVerifier can match the signed reply later.
 */
package com.zaltaza.dips.licensing.iap;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the Market for the orders behind IN_APP_NOTIFY notifications.
 */
final class PurchaseInfoRequest extends BillingRequest {
    private final String[] notifyIds;
    private long nonce;

    PurchaseInfoRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.notifyIds = notifyIds;
    }

    @Override
    protected long sendRequest() throws RemoteException {
        // The nonce is registered before sending, and the signed answer must echo it or
        // verifyPurchase refuses it.
        nonce = SignatureVerifier.generateNonce();
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.marketService.a(request);
        logResponse("getPurchaseInformation", response);
        return response.getLong("REQUEST_ID", DebugFlags.defaultRequestId);
    }

    @Override
    protected void onRemoteError(RemoteException e) {
        super.onRemoteError(e);
        // No reply follows a remote failure, so the pending nonce is dropped.
        SignatureVerifier.removeNonce(nonce);
    }
}
