/*
 * Lists the plot fragment's records as rows with a check state, a coloured id heading, HTML detail
 * and an icon. Count and items are read live from fragment.listener on every call, so the list
 * follows whatever that source holds. Rows are recycled through PlotRecordViewHolder tags.
 */
package com.zaltaza.dips.fragment;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaza.dips.R;
import com.zaltaza.dips.SymbolPaths;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.RecordIcons;

final class PlotRecordAdapter extends BaseAdapter{

	final DipsPlotRecordFragment fragment;
	public PlotRecordAdapter(DipsPlotRecordFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/**
	 * Position indexes the listener's record list directly, so callers must keep it below
	 * getCount.
	 */
	private BaseRecord getRecord(int position) {
		return (BaseRecord)this.fragment.listener.getRecords().get(position);
	}
	@Override
	public final int getCount() {
		return this.fragment.listener.getRecords().size();
	}

	@Override
	public final Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the position, so it does not follow a record when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		PlotRecordViewHolder holder;
		View view;

		// A recycled view is reused only when its tag is this adapter's holder; any other view is
		// inflated again.
		if (convertView != null && convertView.getTag() instanceof PlotRecordViewHolder) {
			view = convertView;			
			holder = (PlotRecordViewHolder) view.getTag();
		} else {
			view = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.checkable_record_list_layout, parent, false);
			holder = new PlotRecordViewHolder(fragment);

			holder.heading = (TextView) view.findViewById(R.id.rl_heading);
			holder.body = (TextView) view.findViewById(R.id.rl_body);
			holder.checkBox = (CheckBox) view.findViewById(R.id.rl_check);
			holder.icon = (ImageView) view.findViewById(R.id.rl_icon);
			// The checkbox ignores touch and focus so the tap reaches the list's item click
			// listener, which toggles the box itself.
			holder.checkBox.setClickable(false);
			holder.checkBox.setFocusable(false);
			holder.checkBox.setFocusableInTouchMode(false);

			view.setTag(holder);
		}

		BaseRecord br = getRecord(position);
		holder.checkBox.setChecked(this.fragment.listener.isRecordChecked(br));

		DipDirectionStrikeRecord dipRecord;

		// Every record is cast to DipDirectionStrikeRecord, so the listener's list must hold only
		// that type, or the cast throws ClassCastException.
		dipRecord = (DipDirectionStrikeRecord) br;
		String text = dipRecord.getDetailedHtml(this.fragment.getActivity());

		String title = "<b>" + br.getTitle(this.fragment.getActivity()) + "</b><br />";
		String body = text + "<br />";

		holder.heading.setText(br.getRecordId());
		// The heading colour comes from the record's plane name through SymbolPaths.colorForPlane.
		holder.heading.setTextColor(SymbolPaths.colorForPlane(parent.getContext(), br.getPlaneName()));
		holder.body.setText(Html.fromHtml(title + body));
		// The icon is tinted with the same fixed colour used by the record list.
		holder.icon.setImageDrawable(RecordIcons.getRecordIcon(br,
				Color.rgb(56, 166, 255), this.fragment.getActivity()));

		return view;		
	}
}
