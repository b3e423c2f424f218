/*
 * A watch task that casts the activity's strikeDipPage to BoxInsetLayout and sets all its padding
 * to zero unless the layout reports a round screen.
 */
package com.zaltaza.dips;

import android.support.wearable.view.BoxInsetLayout;

/**
 * On a square screen the strike/dip page needs no inset from the edge of a round face, so its
 * padding is dropped.
 */
final class SquareScreenPaddingRemover implements Runnable {
    final WearLoggerActivity activity;

    SquareScreenPaddingRemover(WearLoggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        BoxInsetLayout page = (BoxInsetLayout) activity.strikeDipPage;
        // Round screens keep the padding from their layout.
        if (!page.isRound()) {
            page.setPadding(0, 0, 0, 0);
        }
    }
}
