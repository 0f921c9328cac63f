package com.mitania.ganesh;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the banner's pages inside the banner and tells the view when one has loaded. */
class BannerWebViewClient extends WebViewClient {
	final BannerAdView1373234514 view;

	BannerWebViewClient(BannerAdView1373234514 view) {
		this.view = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		webView.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		view.onAdUpdated();
	}
}
