/*
 * Starts printing once a WebPrinter's WebView has finished loading its HTML. It makes a print
 * adapter from the WebView, named with the job name on Lollipop and later, and submits it to the
 * system PrintManager with default attributes. It then drops WebPrinter's reference to the
 * WebView.
 */
package com.zaltaza.dips.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PrintPageListener extends WebViewClient {
	
	final WebPrinter webPrinter;
	
	PrintPageListener(final WebPrinter printer) {
	    webPrinter = printer;
	}
	
	/**
	 * Returning false lets the WebView load any navigated URL itself.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView webview, final String url)
	{
	    return false;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public final void onPageFinished(final WebView webview, final String url)
	{
	    PrintDocumentAdapter adapter;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        adapter = webview.createPrintDocumentAdapter(webPrinter.jobName);
	    } else {
	        adapter = webview.createPrintDocumentAdapter();
	    }
		PrintManager printManager = (PrintManager) webPrinter.context.getSystemService(Context.PRINT_SERVICE);
		PrintAttributes.Builder builder = new PrintAttributes.Builder();
		printManager.print(webPrinter.jobName, adapter, builder.build());		
		webPrinter.webView = null;
	}
}
