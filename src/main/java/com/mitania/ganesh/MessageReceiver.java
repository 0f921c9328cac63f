package com.mitania.ganesh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Shows a banner ad that the service delivers by the ACTION_MESSAGE broadcast. */
class MessageReceiver extends BroadcastReceiver {
	final BannerAdView1373234514 view;

	MessageReceiver(BannerAdView1373234514 view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BannerAd ad = intent.getParcelableExtra(AdConstants.EXTRA_AD);
		if (ad != null) {
			view.ad = ad;
			view.loading = true;
			view.handler.post(new ShowAdRunnable(view));
		}
	}
}
