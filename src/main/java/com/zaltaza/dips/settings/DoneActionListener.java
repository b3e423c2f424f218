/*
 * Handles the keyboard Done or Next action in a value row. It acts only on the row whose position
 * equals the count of non-empty values minus one. There it inserts a blank row before the add row,
 * unless a blank String row already exists, and marks the new row for focus so onBindViewHolder
 * focuses it.
 */
package com.zaltaza.dips.settings;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zaltaza.dips.export.StringUtils;

final class DoneActionListener implements TextView.OnEditorActionListener {
    final EditableListAdapter adapter;
    final SimpleViewHolder holder;

    DoneActionListener(EditableListAdapter editableListAdapter, SimpleViewHolder simpleViewHolder) {
        adapter = editableListAdapter;
        holder = simpleViewHolder;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The position test uses getValidItems, which counts only non-empty cleaned values, so
        // with values a and b and no blanks it passes only on position 1.
        if ((actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT) && holder.getAdapterPosition() == adapter.getValidItems().size() - 1) {
            // find if this contains an empty cell
            int i;
            boolean found = false;
            // The scan stops at the first non-String entry, the add row, leaving i at its index so
            // an insert lands just before it.
            for (i = 0; i < adapter.items.size() - 1; i++) {
                if (!(adapter.items.get(i) instanceof String))
                    break;
                else if (StringUtils.isEmpty((String) adapter.items.get(i))) {
                    found = true;
                    break;

                }
            }
            if (found) {
                // An empty row already exists; nothing to add
            } else {
                // Add a blank only if there is not already an empty one
                adapter.items.add(i, "");
                adapter.pendingFocusPosition = i;
                adapter.notifyItemInserted(i);

            }


            // Returning true consumes the action.
            return true;
        }
        return false;
    }
}
