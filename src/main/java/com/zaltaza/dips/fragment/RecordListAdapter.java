/*
 * Loads records from a log file and shows each as a row with its id, an HTML title and
 * description, and an icon or photo thumbnail. loadRecords reads the file, or starts with an empty
 * list if the file is missing, then notifies the list. insertRecord adds to the same list but does
 * not notify by itself. Rows are recycled through RecordViewHolder tags.
 */
package com.zaltaza.dips.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaza.dips.BitmapHelper;
import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.PhotoRecord;
import com.zaltaza.dips.logging.RecordIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class RecordListAdapter extends BaseAdapter {

	private File file;
	private List records;
	/**
	 * Created on the first photo row and then reused for every later row.
	 */
	private BitmapHelper imageCache;
	/**
	 * Set true in the constructor and not changed here, so every newly inflated row gets the fixed
	 * width.
	 */
	private boolean fixedWidth;

	public RecordListAdapter(File logFile) {
		this.file = logFile;
		this.fixedWidth = true;
		loadRecords();
	}

	private BaseRecord getRecord(int position) {
		return (BaseRecord) records.get(position);
	}

	public final void loadRecords() {
		// A missing file gives an empty list instead of an error, so the count and item methods
		// always have a list to read.
		if (this.file.exists()) {
			records = DipRecordFactory.readRecords(this.file);
		} else
			records = new ArrayList<BaseRecord>();
		this.notifyDataSetChanged();
	}

	public final void insertRecord(int position, BaseRecord r) {
		this.records.add(position, r);
	}

	@Override
	public final int getCount() {
		return this.records.size();
	}

	@Override
	public final Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder holder;
		View view;
		Context context = parent.getContext();
		
		if (convertView != null && convertView.getTag() instanceof RecordViewHolder) {
			view = convertView;
			holder = (RecordViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.record_list_layout, parent, false);
			if (this.fixedWidth) {
				// The width is 250 density-independent pixels turned into pixels; at density 2.0
				// that is 500 px. The height matches the parent.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (250 * context.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
				view.setLayoutParams(params);
			}
			holder = new RecordViewHolder(this);

			holder.heading = (TextView) view.findViewById(R.id.rl_heading);
			holder.body = (TextView) view.findViewById(R.id.rl_body);
			holder.icon = (ImageView) view.findViewById(R.id.rl_icon);

			view.setTag(holder);
		}



		BaseRecord br = getRecord(position);
		// The description is built with a null record set.
		String text = br.getHtmlDescription(context, null);
		
		String title;
		// Strike records get the mode's display name followed by the plane type label; all other
		// records use their title.
		if (br instanceof DipDirectionStrikeRecord) 
			title = "<b>" + br.getMode().getDisplayName(context) + ((DipDirectionStrikeRecord)br).getPlaneTypeLabel(context, false) + "</b><br />";
		else
			title = "<b>" + br.getTitle(context) + "</b><br />";
		String body = text + "<br />";
		
		holder.heading.setText(br.getRecordId());
		holder.body.setText(Html.fromHtml(title + body));
		// Photo rows show a thumbnail loaded from the resolved symbol file at size 70; all other
		// rows show a drawn icon in the fixed colour.
		if (br.getMode() == LoggingMode.PHOTO) {
			if (this.imageCache == null)
				this.imageCache = new BitmapHelper(parent.getContext());

			File f = FileUtility.resolveSymbolFile((PhotoRecord) br, this.file, context);
			holder.icon.setImageBitmap(this.imageCache.loadScaledBitmap(f, 70));
		} else
			holder.icon.setImageDrawable(RecordIcons.getRecordIcon(br,
					Color.rgb(56, 166, 255), context));

		return view;
	}
	
}
