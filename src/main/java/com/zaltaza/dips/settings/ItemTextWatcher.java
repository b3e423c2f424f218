/*
 * Copies every edit of a row's text field back into the adapter's items list at the holder's
 * current position. This lets getValidItems and the blank-row checks see typed text without a
 * rebind; the before and during callbacks do nothing.
 */
package com.zaltaza.dips.settings;

import android.text.Editable;
import android.text.TextWatcher;

final class ItemTextWatcher implements TextWatcher {
    final EditableListAdapter adapter;
    final SimpleViewHolder holder;

    ItemTextWatcher(EditableListAdapter editableListAdapter, SimpleViewHolder simpleViewHolder) {
        adapter = editableListAdapter;
        holder = simpleViewHolder;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public final void afterTextChanged(Editable s) {
        adapter.items.set(holder.getAdapterPosition(), s.toString());
    }

}
