/*
 * When a dialog is cancelled, finishes the map fragment's host activity, so cancelling that dialog
 * closes the whole screen.
 */
package com.zaltaza.dips.fragment;

import android.content.DialogInterface;

final class MapCancelListener implements DialogInterface.OnCancelListener {
	final GMapFragment fragment;

	MapCancelListener(GMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.fragment.getActivity().finish();
	}
}
