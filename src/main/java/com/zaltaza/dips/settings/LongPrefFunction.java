/*
 * Transformer that maps a preference key to the long stored under it in the given
 * SharedPreferences, or to 0 when the key is absent. The key must be a String, or the cast throws
 * ClassCastException.
 */
package com.zaltaza.dips.settings;

import android.content.SharedPreferences;

import functional.collections.util.Transformer;

final class LongPrefFunction implements Transformer {
    final DipsCustomFieldList list;
    final SharedPreferences preferences;

    LongPrefFunction(DipsCustomFieldList list, SharedPreferences prefs) {
        this.list = list;
        this.preferences = prefs;
    }

    @Override
    public final Object transform(Object key) {
        String preferenceKey = (String) key;
        return Long.valueOf(preferences.getLong(preferenceKey, 0L));
    }
}
