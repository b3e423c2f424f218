/*
 * Lifts views tagged "aboveChin" by the bottom system-window inset the first time insets reach
 * this FrameLayout. It walks the whole view tree below itself, adding the inset to a tagged view's
 * bottom margin when its layout params support margins, and otherwise setting its bottom padding.
 * Later inset dispatches only record the new value.
 */
package com.zaltaza.dips;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class ChinLayout extends FrameLayout {

    private int bottomInset;
    /**
     * Set on the first inset dispatch and never cleared, so the inset is applied once; a second
     * pass would add it to each margin again.
     */
    private boolean insetsApplied;

    public ChinLayout(Context context) {
        super(context);
    }

    public ChinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChinLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private static void applyBottomInset(View view, int inset) {
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
            // Adds to the existing margin, whereas the padding branch replaces the bottom padding
            // outright.
            params.bottomMargin += inset;
            view.setLayoutParams(params);
        } else {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), inset);
        }
    }

    private void applyInsetToAboveChinViews(ViewGroup parent, int inset) {

        if ("aboveChin".equals(parent.getTag())) {
            applyBottomInset(parent, inset);
        }
        int n = parent.getChildCount();
        for (int i = 0; i < n; ++i) {
            View view = parent.getChildAt(i);
            // A child ViewGroup's own tag is checked at the top of the recursive call, so tagged
            // groups get the inset too, along with tagged views inside them.
            if (view instanceof ViewGroup) {
                applyInsetToAboveChinViews((ViewGroup) view, inset);
            } else if ("aboveChin".equals(view.getTag())) {
                applyBottomInset(view, inset);
            }
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Updated on every dispatch, but only the first value reaches the tagged views.
        bottomInset = insets.getSystemWindowInsetBottom();
        if (!insetsApplied) {
            insetsApplied = true;
            applyInsetToAboveChinViews(this, bottomInset);
        }
        return insets;
    }
}
