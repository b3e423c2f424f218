package com.zaltaza.dips.settings;

/**
 * Holder for a display name; toString returns the name unchanged.
 */
final class NamedLabel {
    String name;

    NamedLabel(String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }

}
