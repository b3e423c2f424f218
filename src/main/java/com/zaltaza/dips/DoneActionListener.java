package com.zaltaza.dips;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Editor action handler for the text field.
 */
final class DoneActionListener implements TextView.OnEditorActionListener {
    final DipsCreate create;

    DoneActionListener(DipsCreate create){ this.create = create; }

    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only let the Next action through once text has been entered
        final boolean nextWithText = actionId == EditorInfo.IME_ACTION_NEXT && create.autoCompleteArea.getText().length() > 0;
        // Returning true consumes the action. Only Next with non-empty text falls through to
        // the default handling.
        return !nextWithText;
    }
}
