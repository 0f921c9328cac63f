/*
 * Sets the banner to GONE, so it is hidden and takes no layout space.
 */
package com.mitania.ganesh;

import android.view.View;

class HideAdRunnable implements Runnable {
	final BannerAdView1373234514 view;

	HideAdRunnable(BannerAdView1373234514 view) {
		this.view = view;
	}

	public void run() {
		view.setVisibility(View.GONE);
	}
}
