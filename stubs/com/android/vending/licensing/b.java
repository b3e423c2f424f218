/*
 * The constructor keeps neither argument, so no stored state is ever read.
 */
package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's stored licence state of the unlocker app. No
 * licence server can be reached, so the answer always refuses: not licensed, no refund window.
 */
public class b {
    public b(Context context, a_2 obfuscator) {
    }

    /** Licensed: never. */
    public boolean c() {
        return false;
    }

    /** Inside the refund window: never. */
    public boolean b() {
        return false;
    }

    /** End of the refund window (epoch ms): none. */
    public long a() {
        return 0;
    }
}
