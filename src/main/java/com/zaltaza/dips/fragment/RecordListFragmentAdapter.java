/*
 * Binds BaseRecords to the rows of the record list. Each row shows the record id as its heading,
 * an HTML body made of a bold title and the record's description, and an icon. Photo records show
 * a cached thumbnail, or a placeholder while ThumbnailLoader fetches one, and other records get a
 * drawn icon. Rows are recycled through a view holder kept in the view's tag.
 */
package com.zaltaza.dips.fragment;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.PhotoRecord;
import com.zaltaza.dips.logging.RecordIcons;

import java.io.File;
import java.util.List;

/**
 * An efficient implementation of an array adapter for displaying records from a
 * List.
 * 
 */
final class RecordListFragmentAdapter extends ArrayAdapter<BaseRecord> {

	/**
	 * Supplies the record file, the recordSet passed to descriptions, and the thumbnail cache
	 * shared with ThumbnailLoader.
	 */
	final RecordListFragment	fragment;

	/**
	 * Construct an adapter.
	 * 
	 * @param fragment
	 *            host fragment
	 * @param records
	 *            records to display
	 */
	public RecordListFragmentAdapter(final RecordListFragment fragment, final List<BaseRecord> records) {
		// The layout given here goes unused by getView, which inflates the same layout itself.
		super(fragment.getActivity(), R.layout.record_list_layout, records);
		this.fragment = fragment;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		RecordListFragmentViewHolder holder;
		View view = convertView;
		// Recycled rows are reused only if their tag holds this holder type; any other view is
		// replaced by a new inflated row.
		if (view != null && view.getTag() instanceof RecordListFragmentViewHolder) {
			holder = (RecordListFragmentViewHolder) view.getTag();
		}
		else {
			// Inflated with no parent, so the list supplies the row's layout params.
			view = View.inflate(fragment.getActivity(), R.layout.record_list_layout, null);
			holder = new RecordListFragmentViewHolder(fragment);
			holder.heading = (TextView) view.findViewById(R.id.rl_heading);
			holder.body = (TextView) view.findViewById(R.id.rl_body);
			holder.icon = (ImageView) view.findViewById(R.id.rl_icon);
			view.setTag(holder);
		}
		final BaseRecord rec = getItem(position);
		// The description depends on the fragment's recordSet as well as the record.
		String recordDescription = rec.getHtmlDescription(getContext(), fragment.recordSet);
		String title;
		// Dip/strike records are titled with the mode name followed by the plane type label, not
		// by getTitle.
		if (rec instanceof DipDirectionStrikeRecord) { // different names for plane types
			DipDirectionStrikeRecord ddr = (DipDirectionStrikeRecord) rec;
			// The mode name and plane label are joined with nothing between them, so any spacing
			// must come from the label.
			title = "<b>" + rec.getMode().getDisplayName(getContext()) + ddr.getPlaneTypeLabel(getContext(), false) + "</b><br />";
		}
		else {
			title = "<b>" + rec.getTitle(getContext()) + "</b><br />";
		}
		// Adds a trailing break after the description, below the body text.
		recordDescription += "<br />";
		holder.heading.setText(rec.getRecordId());
		// Title and description are parsed together as one HTML string.
		holder.body.setText(Html.fromHtml(title + recordDescription));
		// get the right image
		if (rec.getMode() == LoggingMode.PHOTO) {
			// resolve the photo symbol file path
			File photo = FileUtility.resolveSymbolFile((PhotoRecord) rec, fragment.recordFile, getContext());
			// attempt to use a thumbnail
			Bitmap bmp = (Bitmap) fragment.thumbnailCache.get(photo.getAbsolutePath());
			if (bmp != null) {
				holder.icon.setImageBitmap(bmp);
			}
			else {
				// load a thumbnail asynchronously
				holder.icon.setImageResource(R.drawable.brokenimage);
				new ThumbnailLoader(fragment).execute(new ThumbnailRequest(fragment, (PhotoRecord) rec, photo.getAbsolutePath()));
			}
		}
		else {
			// Records other than photos get an icon drawn with a fixed colour value.
			holder.icon.setImageDrawable(RecordIcons.getRecordIcon(rec, -13064449, getContext()));
		}
		return view;
	}
}
