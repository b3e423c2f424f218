/*
 * Handles the upgrade dialog's positive button by starting the owner's store intent from the
 * owner's context; which button was pressed is not checked.
 */
package com.zaltaza.dips.licensing;

import android.content.DialogInterface;
import android.content.Intent;

final class MarketUpgradeListener implements
        DialogInterface.OnClickListener {
    final MarketLicenseChecker owner;

    MarketUpgradeListener(MarketLicenseChecker outer) {
        owner = outer;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final Intent intent = owner.getUpgradeIntent();
        owner.context.startActivity(intent);

    }
}
