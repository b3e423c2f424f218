/*
 * Holds the context and job name for one print job. It loads HTML into a new WebView whose
 * PrintPageListener prints the page once loading finishes.
 */
package com.zaltaza.dips.export;

import android.content.Context;
import android.webkit.WebView;

public final class WebPrinter {


    Context
    context;
    WebView
    webView;
    String jobName;

    public WebPrinter(final Context context, String jobName)
    {
        this.context = context;
        this.jobName = jobName;
    }
    
    public final void loadHtml(String baseUrl, String htmlString)
    {
    	WebView web = new WebView(context);
        web.setWebViewClient(new PrintPageListener(this));
        web.loadDataWithBaseURL(baseUrl, htmlString, "text/HTML", "UTF-8", null);
  		webView = web;
    }

}
