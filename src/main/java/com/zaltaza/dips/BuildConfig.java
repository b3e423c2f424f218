package com.zaltaza.dips;

/**
 * Build constants, read by BuildFlags through reflection. The phone and the watch are one build
 * here: the watch program runs with the system property dips.wear=true.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean IS_WEAR = Boolean.getBoolean("dips.wear");
}
