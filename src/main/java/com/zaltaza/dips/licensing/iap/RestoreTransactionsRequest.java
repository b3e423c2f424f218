/*
 * Asks for all past orders under a fresh nonce, so the replayed orders arrive as signed messages
 * that verifyPurchase can match. The final response code is passed on to PurchaseNotifier.
 */
package com.zaltaza.dips.licensing.iap;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the Market to send again every order of this user (first run, new device).
 */
final class RestoreTransactionsRequest extends BillingRequest {
    private long nonce;

    RestoreTransactionsRequest(BillingService service) {
        super(service, -1);
    }

    @Override
    protected long sendRequest() throws RemoteException {
        // The nonce is registered before sending, so the reply always finds it.
        nonce = SignatureVerifier.generateNonce();
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        Bundle response = BillingService.marketService.a(request);
        logResponse("restoreTransactions", response);
        return response.getLong("REQUEST_ID", DebugFlags.defaultRequestId);
    }

    @Override
    protected void onRemoteError(RemoteException e) {
        super.onRemoteError(e);
        // No signed reply will follow a remote failure, so the nonce is dropped.
        SignatureVerifier.removeNonce(nonce);
    }

    @Override
    protected void onResponseCode(ResponseCode responseCode) {
        PurchaseNotifier.restoreTransactionsResponse(responseCode);
    }
}
