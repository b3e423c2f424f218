/*
 * Backs a RecyclerView of editable text values followed by an add row and a hint row, all held in
 * one untyped items list that the listener classes read and change directly. getItemViewType picks
 * a layout from the kind of item, and onCreateViewHolder attaches the add, text, editor-action and
 * remove listeners to the matching rows. onBindViewHolder fills in text and focuses a newly
 * inserted blank row through pendingFocusPosition. getValidItems returns the cleaned, non-empty
 * values.
 */
package com.zaltaza.dips.settings;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaza.dips.R;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.dips.logging.BaseRecord;

import java.util.ArrayList;
import java.util.List;

// Adapter for a list of editable text values followed by an add row and a message row

final class EditableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final DipsDropdownFieldEdit owner;
    /**
     * Index of a just-inserted blank row to focus on its next bind; -1 means none, and it is reset
     * once focus is requested.
     */
    int pendingFocusPosition = -1;

    /**
     * Holds the String values, then ADD_ENTRY_HINT and TAP_BACK_HINT as the last two entries. Inserts
     * always go before the add row.
     */
    ArrayList items = new ArrayList();

    EditableListAdapter(DipsDropdownFieldEdit dipsDropdownFieldEdit, List list) {
        super();
        owner = dipsDropdownFieldEdit;
        items.addAll(list);
        // An empty starting list still gets one blank row to type into.
        if (list.size() == 0)
            items.add("");
        items.add(DipsDropdownFieldEdit.ADD_ENTRY_HINT);
        items.add(DipsDropdownFieldEdit.TAP_BACK_HINT);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }


    @Override
    public final int getItemViewType(int position) {
        final Object o = items.get(position);
        // Matches the hint row by identity or by equals; the null test guards the equals call.
        boolean isMessageCell = DipsDropdownFieldEdit.TAP_BACK_HINT == o
                || (DipsDropdownFieldEdit.TAP_BACK_HINT != null && DipsDropdownFieldEdit.TAP_BACK_HINT.equals(o));
        // Layout ids double as view types: the hint row, a NamedLabel (the add row), or a text
        // field for any other item.
        return isMessageCell
                ? R.layout.cell_message : o instanceof NamedLabel ? R.layout.cell_simple_horizontal : R.layout.cell_edittext;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleViewHolder holder = new SimpleViewHolder(parent, viewType);

        // Listeners are attached once per created holder and read its adapter position when the
        // event fires, so they follow the holder as it is rebound.
        if (viewType == R.layout.cell_simple_horizontal) {
            holder.itemView.setOnClickListener(new AddRowClickListener(this, holder));
            holder.itemView.setBackgroundResource(R.drawable.button_no_round_transparent_holo);

        } else if (viewType == R.layout.cell_edittext) {
            EditText editText = (EditText) holder.itemView.findViewById(R.id.edittext);
            editText.addTextChangedListener(new ItemTextWatcher(this, holder));

            editText.setOnEditorActionListener(new DoneActionListener(this, holder));
            holder.itemView.findViewById(R.id.cell_ButtonMinus).setOnClickListener(new RemoveRowClickListener(this, holder));
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SimpleViewHolder hold = (SimpleViewHolder) holder;

        Object item = items.get(position);
        if (item instanceof NamedLabel) {
            TextView v = (TextView) hold.itemView.findViewById(R.id.text1);
            v.setText(item.toString());
        } else {
            EditText editText = (EditText) hold.itemView.findViewById(R.id.edittext);
            editText.setText((String) item);
            // Focus is requested only while the row is still empty, so a pending index that now
            // holds text does not take focus.
            if (position == pendingFocusPosition && StringUtils.isEmpty((String) item)) {
                editText.requestFocus();
                pendingFocusPosition = -1;
            }

        }
    }

    /**
     * Return only the currently non-empty values
     */
    public final ArrayList getValidItems() {
        ArrayList resultList = new ArrayList();
        // Stops before the last entry, the hint row; non-String entries such as the add row are
        // skipped by the type check.
        for (int i = 0; i < items.size() - 1; i++) {
            Object item = items.get(i);
            if (item instanceof String) {
                // sanitise all field values
                String cleaned = BaseRecord.cleanField((String) item);
                // Values that clean to empty are dropped, so blank rows never reach the result.
                if (!StringUtils.isEmpty(cleaned))
                    resultList.add(cleaned);
            }
        }
        return resultList;
    }

}
