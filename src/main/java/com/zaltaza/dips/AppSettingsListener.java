/*
 * Dialog click handler that opens the system's application-details settings screen for this app's
 * own package, so the user can change its permissions there; the dialog and button index are not
 * used.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

final class AppSettingsListener implements DialogInterface.OnClickListener {
    final DipsBrowser browser;

    AppSettingsListener(DipsBrowser browser) { this.browser = browser; }

    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + browser.getPackageName()));
        browser.startActivity(intent);
    }
}
