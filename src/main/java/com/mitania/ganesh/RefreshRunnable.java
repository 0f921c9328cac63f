/*
 * Loads the banner view's next ad each time it runs.
 */
package com.mitania.ganesh;

class RefreshRunnable implements Runnable {
	final BannerAdView1373234514 view;

	RefreshRunnable(BannerAdView1373234514 view) {
		this.view = view;
	}

	public void run() {
		view.loadNextAd();
	}
}
