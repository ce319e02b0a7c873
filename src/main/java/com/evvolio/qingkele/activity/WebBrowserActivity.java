package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.MyWebView;

public class WebBrowserActivity extends BaseActivity {

	private MyWebView browser = null;
	
	
	/**
	 * Both extras set here are read back in initOurLayout.
	 */
	public static void lauch(Context context, String title, String url) {
		Intent inten = new Intent();
		inten.putExtra("url", url);
		inten.putExtra("title", title);
		inten.setClass(context, WebBrowserActivity.class);
		context.startActivity(inten);
	}

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web_browser);
		browser = (MyWebView) findViewById(R.id.web_view);
		this.setBackBtn(R.id.BackButton);

		// getExtras() is dereferenced directly, so a launch without extras fails here; lauch
		// always supplies them. An empty title keeps the layout's default.
		String title = getIntent().getExtras().getString("title");
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		}

		browser.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.i("YinLianPay", "url" + url);
				if (url.startsWith("qingkele://payMoneyDone")) {
					Uri myUri = Uri.parse(url);
					myUri.getQueryParameter("uid");
					myUri.getQueryParameter("cost");
					String type = myUri.getQueryParameter("type");
					myUri.getQueryParameter("sibid");

					String code = myUri.getQueryParameter("code");

					if (TextUtils.equals(code, "0")) {
						if (TextUtils.equals(type, "0")) {
							Log.i("YinLianPay", "rechange OK");
							PayBillErrActivity.lauchSelf(WebBrowserActivity.this, "0");
						} else if (TextUtils.equals(type, "1")) {
							Log.i("YinLianPay", "Commitbill");
							NetTools.PayBill(new NetTools.PayListener() {
								
								@Override
								public void onSuccess() {
									Log.i("YinLianPay", "NetTools.PayBill OK");
									// Refreshes the balance with no listener, then finishes so
									// Back does not return to the payment page.
									NetTools.getMoney(null);
									PayBillActivity.lauchSelf(WebBrowserActivity.this);
									finish();
								}
								
								@Override
								public void onFaild(ParseResponseHead.AccessResult ar) {
									Log.i("YinLianPay", "NetTools.PayBill err");
									PayBillErrActivity.lauchSelf(WebBrowserActivity.this, "2");
								}
							});
						}
					} else if (TextUtils.equals(code, "-1")) {
						Log.i("YinLianPay", "rechange err");
						PayBillErrActivity.lauchSelf(WebBrowserActivity.this, "1");
					} else if (TextUtils.equals(code, "-2")) {
						Log.i("YinLianPay", "padding ...");
						PayBillErrActivity.lauchSelf(WebBrowserActivity.this, "2");
					}
				} else {
					view.loadUrl(url);
					return true;
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Default handling cancels the load on certificate errors
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
		// These settings are applied before the initial loadUrl below, so the first page already
		// runs with JavaScript and the zoom options.
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setSupportZoom(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setLoadWithOverviewMode(true);
		browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		String url = getIntent().getExtras().getString("url");
		// An empty or missing url leaves the view blank.
		if (!TextUtils.isEmpty(url)) {
				browser.loadUrl(url);
		}

	}

}
