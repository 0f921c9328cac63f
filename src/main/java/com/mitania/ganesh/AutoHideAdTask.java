package com.mitania.ganesh;

import java.util.TimerTask;

/** The expiry timer's task: hides the ad. */
class AutoHideAdTask extends TimerTask {
	final BannerAdView1373234514 view;

	AutoHideAdTask(BannerAdView1373234514 view) {
		this.view = view;
	}

	public void run() {
		view.hideAd();
	}
}
