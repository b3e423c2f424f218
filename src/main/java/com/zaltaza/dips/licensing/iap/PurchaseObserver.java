/*
 * Receives PurchaseNotifier callbacks from whatever thread makes them and reposts each one onto
 * the given Handler. The activity is therefore touched only on that Handler's thread. Each method
 * captures its arguments in a Runnable. The Runnables restore transactions or show the unsupported
 * dialog, launch the buy page, refresh the product list, or mark the restore as done.
 */
package com.zaltaza.dips.licensing.iap;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;
import android.widget.BaseAdapter;

/**
 * Acts on the Market's answers in IapActivity, on its UI thread.
 */
final class PurchaseObserver {
    private final IapActivity activity;
    private final Handler handler;

    PurchaseObserver(IapActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    void postBillingSupported(final boolean supported) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (supported) {
                    IapActivity.restoreTransactionsIfNeeded(activity);
                } else {
                    activity.showDialog(IapActivity.DIALOG_BILLING_NOT_SUPPORTED_ID);
                }
            }
        });
    }

    void postBuyPageIntent(final PendingIntent pendingIntent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The buy page is a Market PendingIntent, started through its IntentSender
                    // with an empty fill-in Intent and no flag changes.
                    activity.startIntentSender(pendingIntent.getIntentSender(), new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.e("PurchaseObserver", "cannot start the buy page", e);
                }
            }
        });
    }

    void postPurchaseStateChange(final PurchaseState state, final String productId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                IapActivity.showDebugToast(activity, productId, state.toString());
                // The list may not be set yet. Notifying the adapter makes every row re-read its
                // ownership.
                if (activity.getListAdapter() != null) {
                    ((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    void postRestoreTransactionsResponse(final ResponseCode responseCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (responseCode == ResponseCode.RESULT_OK) {
                    // Only a successful restore sets this flag in the activity's private
                    // preferences. commit writes it before returning.
                    activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("iap_initialized", true).commit();
                }
            }
        });
    }
}
