package com.zaltaza.dips.settings;

import android.view.View;

import com.zaltaza.dips.export.StringUtils;

// Listens for clicks on the add row

final class AddRowClickListener implements View.OnClickListener {
    final EditableListAdapter adapter;
    final SimpleViewHolder holder;

    AddRowClickListener(EditableListAdapter editableListAdapter, SimpleViewHolder simpleViewHolder) {
        adapter = editableListAdapter;
        holder = simpleViewHolder;
    }

    @Override
    public final void onClick(View v) {
        // The clicked entry must be a NamedLabel, and only the add row label inserts a row.
        NamedLabel item = (NamedLabel) adapter.items.get(holder.getAdapterPosition());
        if (item.equals(DipsDropdownFieldEdit.ADD_ENTRY_HINT)) {
            // Find an empty cell
            int i;
            boolean found = false;
            // Stops at the first non-String, so i ends just before the add row. For example,
            // ["a","b",addRow,message] gives i=2.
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
                // Lets binding give focus to the new blank row.
                adapter.pendingFocusPosition = i;
                adapter.notifyItemInserted(i);
            }
        }

    }
}
