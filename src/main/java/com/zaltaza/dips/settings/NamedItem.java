/*
 * Holder for a display name; toString returns it, and option cells show that text.
 */
package com.zaltaza.dips.settings;

final class NamedItem {
    String name;

    NamedItem(String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }

}
