package com.zaltaza.dips;

/**
 * Declares no members. Being final, it cannot be extended.
 */
public final class Holder {
}
