/*
 * Empty final class declaring no fields or methods, so it holds no state.
 */
package com.zaltaza.dips;

public final class Holder {
}
