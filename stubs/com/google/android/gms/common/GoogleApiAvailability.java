// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability: answers
// the availability that the in-process stand-ins give (ConnectionResult.SUCCESS unless a test set
// WearableNetwork.playServicesStatus), and a plain error dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.wearable.WearableNetwork;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return WearableNetwork.playServicesStatus;
    }

    /**
     * Ignores requestCode and builds a dialog for every code, whereas the library returns null for
     * codes a user cannot resolve.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services unavailable (code " + errorCode + ")")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
