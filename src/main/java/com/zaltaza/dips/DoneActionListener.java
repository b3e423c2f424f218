package com.zaltaza.dips;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Editor action handler for the text field.
 */
final class DoneActionListener implements TextView.OnEditorActionListener {
    final DipsCreate create;

    DoneActionListener(DipsCreate create){ this.create = create; }

    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only let the Next action through once text has been entered
        final boolean keyboard = actionId == 5 && create.autoCompleteArea.getText().length() > 0;
        // Returning true consumes the action. Only action 5 with non-empty text falls through to
        // the default handling.
        return !keyboard;
    }
}
