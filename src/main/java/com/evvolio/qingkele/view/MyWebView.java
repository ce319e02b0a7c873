package com.evvolio.qingkele.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView showing HTML text from the server.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Settings as in WebBrowserActivity, with the page fitted to the view width. */
	public void setAttr() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	public void setContentData(String html) {
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
