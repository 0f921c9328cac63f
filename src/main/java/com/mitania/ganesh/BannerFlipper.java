package com.mitania.ganesh;

import android.content.Context;
import android.widget.ViewFlipper;

/** Holds the banner's two pages and swaps between them. */
class BannerFlipper extends ViewFlipper {
	final BannerAdView1373234514 view;

	BannerFlipper(BannerAdView1373234514 view, Context context) {
		super(context);
		this.view = view;
	}
}
