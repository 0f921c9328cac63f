package com.mitania.ganesh;

/**
 * Shows a newly loaded ad once. showAd posts this runnable again; with no new ad loading, that
 * post does nothing.
 */
class ShowAdRunnable implements Runnable {
	final BannerAdView1373234514 view;

	ShowAdRunnable(BannerAdView1373234514 view) {
		this.view = view;
	}

	public void run() {
		if (view.loading) {
			view.loading = false;
			view.showAd();
		}
	}
}
