/*
 * Says whether a catalogue product is sold in-app or not offered for sale.
 */
package com.zaltaza.dips.licensing;

public enum ProductType {
    IN_APP, NOT_FOR_SALE
}
