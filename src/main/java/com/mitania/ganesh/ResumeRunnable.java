/*
 * Calls resume on the banner view it was built with, each time it runs.
 */
package com.mitania.ganesh;

class ResumeRunnable implements Runnable {
	final BannerAdView1373234514 view;

	ResumeRunnable(BannerAdView1373234514 view) {
		this.view = view;
	}

	public void run() {
		view.resume();
	}
}
