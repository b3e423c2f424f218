/*
 * Backs a list of SensorSharing modes on the phone. Each row is inflated from a single layout,
 * labelled from the enum name and given the mode's icon. The icon is tinted according to whether
 * the mode equals the logger's current remoteMode. Because that tint is read while binding, the
 * list must be redrawn after remoteMode changes, or the old mode stays highlighted.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaza.dips.logging.SensorSharing;

import java.util.List;

/**
 * Adapter listing the sharing modes, each with a lower-cased name and an optional tinted icon.
 */
final class SensorSharingAdapter extends ArrayAdapter<SensorSharing> {

	final DipsLogger logger;

	SensorSharingAdapter(DipsLogger logger, Context context, List<SensorSharing> items) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, items);
		this.logger = logger;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as is, because every field below is set again on each call.
		if (view == null)
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_remote_logging_mode, parent, false);

		SensorSharing mode = getItem(position);

		TextView textView = (TextView)view.findViewById(R.id.text1);
		// Underscores become spaces, so a name "THIS_ONLY" is shown as "this only".
		textView.setText(mode.toString().toLowerCase().replace("_", " "));

		View text2 = view.findViewById(R.id.text2);
		// The second line is hidden on every bind, so a recycled row never shows it.
		text2.setVisibility(View.GONE);

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		
		// A mode's label resource is used as its icon.
		int icon = mode.getLabelRes();
		BitmapDrawable drawable = null;
		// An icon id of 0 means no icon, and the image view is then cleared.
		if (icon != 0)
			drawable = (BitmapDrawable) logger.getResources().getDrawable(icon);
		
		// The selected mode's icon is tinted with the positive colour
		if (drawable != null) {
			// mutate keeps the colour filter from reaching other drawables loaded from the same
			// resource.
			drawable.mutate();
			// Modes that are not selected take the row's text colour.
			drawable.setColorFilter((mode == logger.remoteMode)? logger.getResources().getColor(R.color.body_text_1_positive) : textView.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
		}
		// A null drawable clears any icon left over from a recycled row.
		imageView.setImageDrawable(drawable);

		return view;
	}
}
