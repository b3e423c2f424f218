/*
 * Dialog button handler that starts the owning checker's upgrade intent, which opens IapActivity,
 * from the checker's context; the button index is ignored.
 */
package com.zaltaza.dips.licensing;

import android.content.DialogInterface;
import android.content.Intent;

final class IapUpgradeListener implements DialogInterface.OnClickListener {
    final IapLicenseChecker owner;

    IapUpgradeListener(IapLicenseChecker outer) {
        owner = outer;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final Intent intent = owner.getUpgradeIntent();
        owner.context.startActivity(intent);
    }
}
