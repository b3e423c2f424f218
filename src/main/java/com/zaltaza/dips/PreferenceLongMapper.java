/*
 * Transformer used as a sort key by the custom-fields dialog: it maps a preference key to the long
 * stored under it, or 0 if the key is absent.
 */
package com.zaltaza.dips;

import android.content.SharedPreferences;

import functional.collections.util.Transformer;

final class PreferenceLongMapper implements Transformer {
    final CustomFieldsDialogListener parent;
    final SharedPreferences preferences;

    PreferenceLongMapper(CustomFieldsDialogListener parent, SharedPreferences preferences) {
        this.parent = parent;
        this.preferences = preferences;
    }

    @Override
    public final Object transform(Object o) {
        return preferences.getLong((String) o, 0L);
    }
}
