// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the
// stand-ins ship no third-party code, so there are no open-source licence notices to show.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "Google Play services stand-in: no open-source licence notices.";
    }
}
