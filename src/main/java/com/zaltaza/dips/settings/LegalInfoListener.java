/*
 * Handles the Legal button of the DipsSettings about dialog. It reuses the about layout to show,
 * in a second dialog, the open source license text returned by Google Play services.
 */
package com.zaltaza.dips.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zaltaza.dips.R;

final class LegalInfoListener implements DialogInterface.OnClickListener {

	LegalInfoListener(final DipsSettings dipssettings)
	{
		settings = dipssettings;
	}

	public final void onClick(final DialogInterface dialog, final int which)
	{
		String openSourceSoftwareLicenseInfo = GooglePlayServicesUtil
			.getOpenSourceSoftwareLicenseInfo(settings);
		final View aboutView = View.inflate(settings, R.layout.about, null);
		TextView aboutMessage = (TextView) aboutView
			.findViewById(R.id.about_message);
		aboutMessage.setText("Maps License info");
		// The logo and link views of the reused layout are hidden, leaving only the fixed heading
		// and the license text placed in the changes view.
		aboutView.findViewById(R.id.about_image).setVisibility(
			View.GONE);
		aboutView.findViewById(R.id.about_message_link).setVisibility(
			View.GONE);

		TextView changes = (TextView) aboutView
			.findViewById(R.id.about_changes);
		changes.setText(openSourceSoftwareLicenseInfo);

		new android.support.v7.app.AlertDialog.Builder(settings).setTitle(
			R.string.legal).setPositiveButton(android.R.string.ok, null).setView(aboutView).show();
	}

	final DipsSettings settings;
}
