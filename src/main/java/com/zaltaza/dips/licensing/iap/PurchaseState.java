/*
 * Maps the Market's numeric order state to the enum and treats any out-of-range code as CANCELED,
 * so 5 gives CANCELED.
 */
package com.zaltaza.dips.licensing.iap;

/**
 * State of an order as the Market reports it; the ordinal is the code on the wire.
 */
public enum PurchaseState {
    PURCHASED, CANCELED, REFUNDED;

    static PurchaseState fromOrdinal(int ordinal) {
        PurchaseState[] values = values();
        return ordinal < 0 || ordinal >= values.length ? CANCELED : values[ordinal];
    }
}
