// Stand-in for the Wearable UI library's android.support.wearable.view.BoxInsetLayout (not served
// by any registry): a plain FrameLayout that tells whether the screen is round.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Ignores boxedEdges and never insets children on round screens, unlike the library's layout.
 */
public class BoxInsetLayout extends FrameLayout {
    public BoxInsetLayout(Context context) {
        super(context);
    }

    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRound() {
        return getResources().getConfiguration().isScreenRound();
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int BOX_NONE = 0;
        public int boxedEdges = BOX_NONE;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
