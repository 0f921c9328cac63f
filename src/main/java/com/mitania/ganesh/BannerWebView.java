package com.mitania.ganesh;

import android.content.Context;
import android.webkit.WebView;

/** One of the banner's two pages. */
class BannerWebView extends WebView {
	final BannerAdView1373234514 view;

	BannerWebView(BannerAdView1373234514 view, Context context) {
		super(context);
		this.view = view;
	}
}
