/*
 * Chooses platform-specific behaviour from the os.name system property. The value "qnx" selects
 * the in-app billing checker and alternate icons, and any other value selects the store licence
 * checker and default icons.
 */
package com.zaltaza.dips.licensing;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.zaltaza.dips.R;

public final class Platform {
    public static final boolean isBlackBerry() {
        return System.getProperty("os.name").equals("qnx");
    }

    public static final boolean isGooglePlayAvailable(Context context) {
        // Play Services are only consulted off the qnx platform, and only a status of 0
        // (ConnectionResult.SUCCESS) counts as available.
        return !isBlackBerry() && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }


    public static final int getAppIcon() {
        return isBlackBerry() ? R.drawable.icon_bb : R.drawable.ic_rocklogger;
    }

    public static LicenseProvider createLicenseChecker(Context context) {
        return isBlackBerry() ? new IapLicenseChecker(context) : new MarketLicenseChecker(context);
    }

    public static final int getUnlockerIcon() {
        return isBlackBerry() ? R.drawable.unlocker_bb : R.drawable.ic_unlocker;
    }

}
