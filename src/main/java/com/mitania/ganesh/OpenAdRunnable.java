package com.mitania.ganesh;

import android.content.Intent;

/** Opens a served ad link's ad through the ad activity, on the UI thread. */
class OpenAdRunnable implements Runnable {
	final AdLink link;

	OpenAdRunnable(AdLink link) {
		this.link = link;
	}

	public void run() {
		Intent intent = new Intent(link.activity, AdActivity.class);
		intent.setAction("web");
		intent.putExtra("url", link.adUrl);
		intent.putExtra(AdConstants.keyAdId, link.adId);
		link.activity.startActivity(intent);
	}
}
