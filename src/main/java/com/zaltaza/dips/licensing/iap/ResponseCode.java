/*
 * Maps the billing service's numeric response to the enum, where 0 is RESULT_OK. Any code outside
 * 0 to 6, such as -1 or 7, falls back to RESULT_ERROR.
 */
package com.zaltaza.dips.licensing.iap;

/**
 * Response codes of the Market billing service; the ordinal is the code on the wire.
 */
enum ResponseCode {
    RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

    static ResponseCode fromOrdinal(int ordinal) {
        ResponseCode[] values = values();
        return ordinal < 0 || ordinal >= values.length ? RESULT_ERROR : values[ordinal];
    }
}
