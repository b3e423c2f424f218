/*
 * Licenses the app through a single check against the unlocker package com.zaltaza.dipsunlock,
 * made once in the constructor and cached in licensed. isLicensed gives the same answer for every
 * product id, and isUnlicensed and getEdition are derived from the same flag. getAboutText builds
 * a fresh checker with the same arguments and queries it again, so its text can differ from the
 * cached flag. Upgrades open the unlocker's store page through MarketUpgradeListener.
 */
package com.zaltaza.dips.licensing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zaltaza.dips.DipsLogger;
import com.zaltaza.dips.R;

/**
 * Checks the Market licence of the unlocker app.
 */
public final class MarketLicenseChecker implements LicenseProvider {

    /**
     * Fixed at construction, so a later purchase is only seen by a new instance.
     */
    private final boolean licensed;
    Context context;

    public MarketLicenseChecker(Context context) {
        this.context = context;
        String packageName = this.context.getPackageName();
        // The device id string is ANDROID_ID followed by this app's package name.
        String deviceId = Settings.Secure.getString(this.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)
                + packageName;
        com.android.vending.licensing.b licenseChecker = new com.android.vending.licensing.b(this.context,
                new com.android.vending.licensing.a_2(
                        DipsLogger.keyBytes,
                        "com.zaltaza.dipsunlock",
                        deviceId)
        );
        licensed = licenseChecker.c();
    }

    public static Intent marketIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zaltaza.dipsunlock"));
    }

    @Override
    public final Intent getUpgradeIntent() {
        return marketIntent();
    }


    @Override
    public final boolean isLicensed(String productId) {
        // The product id is ignored because one licence covers every feature.
        return licensed;
    }

    @Override
    public final AlertDialog.Builder createUpgradeDialog(String productId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dm_premium_feature_dialog_title);
        builder.setMessage(R.string.dm_premium_feature_dialog_msg);
        builder.setNegativeButton(R.string.no_thanks, null);
        builder.setPositiveButton(R.string.upgrade_button, new MarketUpgradeListener(this));
        builder.setIcon(R.drawable.ic_unlocker);
        return builder;
    }

    @Override
    public final boolean isUnlicensed() {
        return !licensed;
    }

    @Override
    public final String getEdition() {
        return context.getString(licensed ? R.string.edition_paid : R.string.edition_free);
    }

    @Override
    public final String getAboutText() {
        String packageName = context.getPackageName();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)
                + packageName;
        com.android.vending.licensing.b licenseChecker = new com.android.vending.licensing.b(context,
                new com.android.vending.licensing.a_2(DipsLogger.keyBytes, "com.zaltaza.dipsunlock", deviceId));
        boolean isLicensedExtra = licenseChecker.c();
        boolean b = licenseChecker.b();
        String aboutMsg = "";
        // When both results are true, the remaining time is added to the paid text. When only the
        // licence result is true, the plain paid text is shown. Any other combination shows the
        // free text.
        if (b && isLicensedExtra) {
            {
                // remaining refund time in seconds
                long valid = (licenseChecker.a() - System.currentTimeMillis()) / 1000;
                // Splits the seconds into hours, minutes within the hour and seconds within the
                // minute; for example, 3725 gives 1, 2 and 5.
                String seconds = "" + valid % 60;
                String minutes = "" + (valid % 3600) / 60;
                String hours = "" + valid / 3600;
                String parsedTime = "";
                // More than one hour uses the plural label and exactly one hour uses the singular
                // label. With zero hours, minutes appear only when they are nonzero. Traced
                // example: 3725 takes the second branch and reads "1 hour 2 minutes 5 seconds".
                if (valid / 3600 > 1) {
                    parsedTime = hours + " " + context.getString(R.string.hours) + " " + minutes + " " + context.getString(R.string.minutes) + " ";
                } else if (hours.compareTo("1") == 0) {
                    parsedTime = hours + " " + context.getString(R.string.hour) + " " + minutes + " " + context.getString(R.string.minutes) + " ";
                } else if ((valid % 3600) / 60 > 1) {
                    parsedTime = minutes + " " + context.getString(R.string.minutes) + " ";
                } else if (minutes.compareTo("1") == 0) {
                    parsedTime = minutes + " " + context.getString(R.string.minute) + " ";
                }
                // Seconds are always appended, so under a minute the text is only the seconds
                // count.
                parsedTime += seconds + " " + context.getString(R.string.seconds);
                aboutMsg = context.getString(R.string.settings_about_paid) + context.getString(R.string.settings_about_refund_time) + parsedTime;
            }
        } else if (!b && isLicensedExtra) {
            aboutMsg = context.getString(R.string.settings_about_paid);
        } else {
            aboutMsg = context.getString(R.string.settings_about_free);
        }
        return aboutMsg;
    }
}
