/*
 * WebView client for a WebViewActivity that lets the WebView load URLs itself and copies each
 * finished page's title to the activity.
 */
package com.zaltaza.dips;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageTitleClient extends WebViewClient {

	final WebViewActivity parent;

	PageTitleClient(final WebViewActivity parent) {
		this.parent = parent;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		return false;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		parent.setTitle(view.getTitle());
	}
}
