package com.android.vending.licensing;

import android.content.SharedPreferences;

/**
 * Stand-in for the Play licensing library's PreferenceObfuscator: stores plain strings in the
 * given preferences, on this device only.
 */
public class d {
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public d(SharedPreferences preferences, a_2 obfuscator) {
        this.preferences = preferences;
    }

    /** putString */
    public void a(String key, String value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(key, value);
    }

    /** commit */
    public void a() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    /** getString */
    public String b(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
