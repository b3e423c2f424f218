/*
 * List adapter for the file browser that builds each row from the data maps through SimpleAdapter.
 * It then shows the row's icon only for the first row or for rows whose second column matches the
 * directory label.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;

final class BrowserListAdapter extends SimpleAdapter {
	final DipsBrowser browser;

    public BrowserListAdapter(DipsBrowser browser, Context context,
			List data, String[] from, int[] to) {
		super(context, data, R.layout.browser_list_layout, from, to);
		this.browser = browser;
	}

	public final View getView(int position, View convertView, ViewGroup parent){
    	// Row 0 always keeps its icon. Other rows are checked against browser.fileList at the same
    	// position, so fileList must stay in step with the data list given to the constructor.
    	View view = super.getView(position, convertView, parent);

    	((ImageView) view.findViewById(R.id.browser_image))
    		.setVisibility(
    			position == 0
				|| browser.getString(R.string.directory).equals(browser.fileList.getElement(position, 1)) ? View.VISIBLE : View.INVISIBLE
    		);

    	return view;
    }
}
