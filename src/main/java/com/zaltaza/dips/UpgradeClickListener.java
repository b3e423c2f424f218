/*
 * Dialog button handler that fires an ACTION_VIEW intent for the unlocker app's store listing, for
 * a store app on the watch to open.
 */
package com.zaltaza.dips;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the unlocker app from the watch's premium-feature dialog.
 */
final class UpgradeClickListener implements DialogInterface.OnClickListener {
    final WearLoggerActivity activity;

    UpgradeClickListener(WearLoggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Only an installed store app handles this scheme. Without one, startActivity throws
            // ActivityNotFoundException, which is caught below, and the tap does nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zaltaza.dipsunlock")));
        } catch (ActivityNotFoundException e) {
            // no store on this watch
        }
    }
}
