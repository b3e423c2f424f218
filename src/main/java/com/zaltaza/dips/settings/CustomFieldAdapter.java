/*
 * Lists the saved custom fields in a RecyclerView, one two-line cell per field. The constructor
 * copies the given fields into items. Each bind shows the field's label and a subtitle derived
 * from its type. A click on any cell is handled by ItemClickListener, which reads the field back
 * through getItem using the holder's position.
 */
package com.zaltaza.dips.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.DropdownField;
import com.zaltaza.dips.logging.ParameterDefinition;
import com.zaltaza.dips.logging.SliderSettings;

import java.util.ArrayList;
import java.util.List;

final class CustomFieldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared mutable list: DeleteFieldClickListener removes rows from it directly and then
     * notifies this adapter, so positions here must stay in step with what the RecyclerView shows.
     */
    ArrayList items = new ArrayList();
    final DipsCustomFieldList list;

    CustomFieldAdapter(DipsCustomFieldList ctx, List<ParameterDefinition> fields) {
        this.list = ctx;
        items.addAll(fields);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, and it is the layout id itself, which ItemViewHolder
        // inflates.
        return R.layout.cell_simple_2_line;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(parent, viewType);
        // Always true here, so every cell gets the pressed background and the click listener.
        if (viewType == R.layout.cell_simple_2_line) {
            holder.itemView.setBackgroundResource(R.drawable.button_no_round_transparent_holo);
            holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        Object item = getItem(position);
        if (item instanceof ParameterDefinition) {
            ParameterDefinition field = (ParameterDefinition) item;

            String subtitle = null;
            if (field instanceof DropdownField) {
                ArrayList<String> options = ((DropdownField) field).loadOptions(this.list);
                // A null option list counts as zero entries.
                int size = 0;
                if (options != null) {
                    size = options.size();
                }
                // One option gives "1 entry" and three give "3 entries"; zero gives null, which
                // hides text2 below.
                subtitle = size > 0 ? String.format("%d %s", size, size == 1 ? "entry" : "entries") : null;
            } else if (field instanceof SliderSettings) {
                int[] range = ((SliderSettings) field).loadRange(this.list);
                // Shows the first two values of the loaded range; for example, a range of {0, 10}
                // gives "0 - 10".
                subtitle = String.format("%d - %d", range[0], range[1]);
            }
            View cell = itemHolder.itemView;
            String label = field.getLabel();
            TextView text1 = (TextView) cell.findViewById(R.id.text1);
            if (text1 != null) {
                text1.setText(label);
            }
            TextView text2 = (TextView) cell.findViewById(R.id.text2);
            if (text2 != null) {
                if (subtitle != null && subtitle.length() != 0) {
                    text2.setText(subtitle);
                    text2.setVisibility(View.VISIBLE);
                } else {
                    // A recycled cell that showed a subtitle for another field is reset here; GONE
                    // also removes text2's space from the layout.
                    text2.setVisibility(View.GONE);
                }
            }
            itemHolder.itemView.setTag(field);
        }
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }
}
