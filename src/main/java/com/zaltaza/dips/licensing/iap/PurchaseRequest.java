/*
 * Requests the purchase of one product, sending its id and any developer payload. When the reply
 * carries a buy-page PendingIntent, that intent is passed to PurchaseNotifier for the screen to
 * launch.
 */
package com.zaltaza.dips.licensing.iap;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the Market to sell one product; the Market answers with the buy page to show, if any.
 */
final class PurchaseRequest extends BillingRequest {
    final String productId;
    final String developerPayload;

    /**
     * @param productType "inapp": API version 1 knows no other type, so it is not sent
     */
    PurchaseRequest(BillingService service, String productId, String productType, String developerPayload) {
        super(service, -1);
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    @Override
    protected long sendRequest() throws RemoteException {
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", productId);
        // A null payload is left out of the request rather than sent as null.
        if (developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD", developerPayload);
        }
        Bundle response = BillingService.marketService.a(request);
        logResponse("requestPurchase", response);
        PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
        if (pendingIntent != null) {
            PurchaseNotifier.buyPageIntentResponse(pendingIntent);
        }
        // Returns the reply's request id, or the untracked default when the reply holds none.
        return response.getLong("REQUEST_ID", DebugFlags.defaultRequestId);
    }
}
