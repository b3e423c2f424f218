/*
 * Receives the result of a Wearable API call on the watch and, whatever that result holds, clears
 * the shared unlock flag and has the activity redraw the stereonet.
 */
package com.zaltaza.dips;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Re-checks the watch's feature unlock, which gates the watch stereonet. The unlock token's
 * format is not known here, so no token validates: the unlock is refused and the stereonet stays
 * locked, as in the free tier.
 */
final class LocalNodeCallback implements ResultCallback {
    final WearLoggerActivity activity;

    LocalNodeCallback(WearLoggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Result result) {
        // The flag is static on the activity, so every instance sees it cleared; updateStereonet
        // runs afterwards so it reads the new value.
        WearLoggerActivity.localNodeFlag = Boolean.FALSE;
        activity.updateStereonet();
    }
}
