/*
 * Sends the billing-supported query and reports the answer straight to PurchaseNotifier, with no
 * later broadcast needed.
 */
package com.zaltaza.dips.licensing.iap;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the Market whether in-app billing is supported.
 */
final class CheckBillingRequest extends BillingRequest {

    CheckBillingRequest(BillingService service) {
        super(service, -1);
    }

    @Override
    protected long sendRequest() throws RemoteException {
        Bundle response = BillingService.marketService.a(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
        logResponse("checkBillingSupported", response);
        PurchaseNotifier.checkBillingSupportedResponse(
                response.getInt("RESPONSE_CODE") == ResponseCode.RESULT_OK.ordinal());
        // No request id is tracked, because the result has already been delivered above.
        return DebugFlags.defaultRequestId;
    }
}
