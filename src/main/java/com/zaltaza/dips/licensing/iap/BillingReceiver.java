/*
 * Turns the Market's billing broadcasts into commands for BillingService. A purchase notification
 * becomes a request for its order details and carries only the notification id. State-change and
 * response-code broadcasts are forwarded with their own action and all their extras.
 */
package com.zaltaza.dips.licensing.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Market's broadcasts and hands them to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent command = new Intent(context, BillingService.class);
        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            command.setAction("com.zaltaza.dips.GET_PURCHASE_INFORMATION");
            command.putExtra("notification_id", intent.getStringExtra("notification_id"));
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)
                || "com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            command.setAction(action);
            command.putExtras(intent);
        } else {
            // Any other action starts no service.
            return;
        }
        context.startService(command);
    }
}
