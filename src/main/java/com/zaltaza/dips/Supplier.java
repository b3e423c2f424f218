/*
 * A single-method interface whose get returns an untyped Object.
 */
package com.zaltaza.dips;

interface Supplier {
    Object get();
}
