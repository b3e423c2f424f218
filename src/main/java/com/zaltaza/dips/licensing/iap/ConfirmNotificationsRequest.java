package com.zaltaza.dips.licensing.iap;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A {@code ConfirmNotificationsRequest} is created to confirm notifications
 * received from Android Market.
 */
final class ConfirmNotificationsRequest extends BillingRequest {


    final BillingService billingService;

    /**
     * The list of notification IDs.
     */
    final String[] notificationIds;

    /**
     * Constructs a {@code ConfirmNotificationsRequest} object with the given startId and
     * notification IDs.
     *
     * @param startId         the startId for this request
     * @param notificationIds a list of notification IDs (strings)
     */
    public ConfirmNotificationsRequest(BillingService service, int startId, String[] notificationIds) {
        super(service, startId);
        this.billingService = service;
        this.notificationIds = notificationIds;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        Bundle request1 = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request1.putStringArray("NOTIFY_IDS", notificationIds);
        Bundle response = BillingService.marketService.a(request1);
        logResponse("confirmNotifications", response);
        // A missing REQUEST_ID falls back to DebugFlags.defaultRequestId. A negative result leaves
        // the request untracked in requestsById.
        return response.getLong("REQUEST_ID", DebugFlags.defaultRequestId);
    }
}
