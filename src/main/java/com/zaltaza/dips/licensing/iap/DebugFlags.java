/*
 * Build-wide switches for the billing code; debug mirrors the app's build flag.
 */
package com.zaltaza.dips.licensing.iap;

import com.zaltaza.dips.BuildFlags;

final class DebugFlags {
    static final boolean debug = BuildFlags.isDebugBuild;
    /** Request id used when the Market's answer holds none: such a request is not tracked. */
    static final long defaultRequestId = -1;
}
