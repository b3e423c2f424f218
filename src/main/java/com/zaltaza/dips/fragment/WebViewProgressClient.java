/*
 * Passes page load progress, 0 to 100, to the activity's progress bar, which takes 0 to 10000; 45
 * becomes 4500.
 */
package com.zaltaza.dips.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewProgressClient extends WebChromeClient {

	final WebMapFragment host;

	WebViewProgressClient(WebMapFragment host) {
		this.host = host;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		host.getActivity().setProgress(progress * 100);
	}
}
