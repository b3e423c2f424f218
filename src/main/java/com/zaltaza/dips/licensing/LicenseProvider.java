package com.zaltaza.dips.licensing;

import android.app.AlertDialog;
import android.content.Intent;

/**
 * The implementation is chosen per platform by Platform.createLicenseChecker.
 */
public interface LicenseProvider {
    Intent getUpgradeIntent();

    boolean isLicensed(String paramString);

    AlertDialog.Builder createUpgradeDialog(String paramString);

    boolean isUnlicensed();

    String getAboutText();

    /** Short label of what the licence gives, e.g. Free. */
    String getEdition();
}
