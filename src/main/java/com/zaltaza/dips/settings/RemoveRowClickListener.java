/*
 * Removes the tapped value row from the adapter's items list, using the holder's position at click
 * time, then notifies the adapter of that single removal.
 */
package com.zaltaza.dips.settings;

import android.view.View;

final class RemoveRowClickListener implements View.OnClickListener {
    final EditableListAdapter adapter;
    final SimpleViewHolder holder;

    RemoveRowClickListener(EditableListAdapter editableListAdapter, SimpleViewHolder simpleViewHolder) {
        adapter = editableListAdapter;
        holder = simpleViewHolder;
    }


    @Override
    public final void onClick(View v) {
        int position = holder.getAdapterPosition();
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
    }
}
