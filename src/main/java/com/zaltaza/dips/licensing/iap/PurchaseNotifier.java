/*
 * Static hub between the billing requests and the purchase screen. Each response goes to the one
 * registered observer if there is one, and is dropped otherwise. A purchase state change is first
 * written to the licence store, so ownership is kept even with no screen open. All methods share
 * the class lock, so registering and delivering never interleave.
 */
package com.zaltaza.dips.licensing.iap;

import android.app.PendingIntent;
import android.content.Context;

import com.zaltaza.dips.licensing.IapLicenseChecker;

/**
 * Hands the Market's answers to the registered observer (the open IapActivity) and records every
 * purchase state change, whether or not a screen is open.
 */
final class PurchaseNotifier {
    private static PurchaseObserver observer;

    /**
     * Replaces any earlier observer, so only one screen is notified at a time.
     */
    static synchronized void register(PurchaseObserver purchaseObserver) {
        observer = purchaseObserver;
    }

    static synchronized void unregister() {
        observer = null;
    }

    static synchronized void checkBillingSupportedResponse(boolean supported) {
        if (observer != null) {
            observer.postBillingSupported(supported);
        }
    }

    static synchronized void buyPageIntentResponse(PendingIntent pendingIntent) {
        if (observer != null) {
            observer.postBuyPageIntent(pendingIntent);
        }
    }

    static synchronized void notifyPurchaseStateChange(Context context, PurchaseState state, String productId,
                                                       String orderId, long purchaseTime, String developerPayload) {
        // The licence store is keyed by product id (see IapLicenseChecker.recordPurchase).
        new IapLicenseChecker(context).recordPurchase(state, productId);
        if (observer != null) {
            observer.postPurchaseStateChange(state, productId);
        }
    }

    static synchronized void restoreTransactionsResponse(ResponseCode responseCode) {
        if (observer != null) {
            observer.postRestoreTransactionsResponse(responseCode);
        }
    }
}
