package com.zaltaza.dips;

import android.view.View;

/**
 * A tap on the cancel text of the confirmation timer cancels, as a tap on the timer does.
 */
final class CancelClickListener implements View.OnClickListener {
    final ConfirmationTimerActivity activity;

    CancelClickListener(ConfirmationTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onTimerSelected(view);
    }
}
