/*
 * Dialog button handler that opens the help URI it was given, in whatever app views that URI,
 * launched from the purchase activity.
 */
package com.zaltaza.dips.licensing.iap;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the in-app purchase help page.
 */
final class HelpLinkListener implements DialogInterface.OnClickListener {
    private final IapActivity activity;
    private final Uri helpUri;

    HelpLinkListener(IapActivity activity, Uri helpUri) {
        this.activity = activity;
        this.helpUri = helpUri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the button index are ignored, so every button wired here opens the page.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, helpUri));
    }
}
