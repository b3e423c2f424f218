/*
 * On click, asks another app to view the given file through an ACTION_VIEW intent typed image/jpg,
 * using a URI from FileUtility.
 */
package com.zaltaza.dips.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zaltaza.dips.FileUtility;

import java.io.File;

final class OpenImageListener implements View.OnClickListener {
	final GMapFragment fragment;
	final File file;

	OpenImageListener(GMapFragment fragment, File file) {
		this.fragment = fragment;
		this.file = file;
	}

	@Override
	public final void onClick(View view) {
		Uri photoURI;
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// The read grant lets the receiving app open a URI it could not read otherwise.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		photoURI = FileUtility.getFileUri(fragment.getContext(), this.file);
		
		this.fragment.startActivity(intent.setDataAndType(photoURI, "image/jpg"));
	}
}
