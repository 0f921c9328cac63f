package com.mitania.ganesh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Pauses the banner while the screen is off and resumes it when the screen comes back, if its window is shown. */
class ScreenReceiver extends BroadcastReceiver {
	final BannerAdView1373234514 view;

	ScreenReceiver(BannerAdView1373234514 view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			view.pause();
		} else if (view.mIsInForeground) {
			view.handler.post(view.resumeRunnable);
		}
	}
}
