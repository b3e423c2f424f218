/*
 * Immutable value of one verified order. notificationId and developerPayload are null when the
 * message lacks them, and orderId is empty rather than null.
 */
package com.zaltaza.dips.licensing.iap;

/**
 * One order from a verified PURCHASE_STATE_CHANGED message.
 */
final class PurchaseInfo {
    final PurchaseState purchaseState;
    final String notificationId;
    final String productId;
    final String orderId;
    final long purchaseTime;
    final String developerPayload;

    PurchaseInfo(PurchaseState purchaseState, String notificationId, String productId, String orderId,
                 long purchaseTime, String developerPayload) {
        this.purchaseState = purchaseState;
        this.notificationId = notificationId;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }
}
