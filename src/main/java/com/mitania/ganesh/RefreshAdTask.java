package com.mitania.ganesh;

import java.util.TimerTask;

/** The refresh timer's task: loads the next ad on the view's thread. */
class RefreshAdTask extends TimerTask {
	final BannerAdView1373234514 view;

	RefreshAdTask(BannerAdView1373234514 view) {
		this.view = view;
	}

	public void run() {
		view.handler.post(view.refreshRunnable);
	}
}
