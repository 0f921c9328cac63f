package com.mitania.ganesh;

import android.view.MotionEvent;
import android.view.View;

/** Turns a tap on the banner into a click on its ad. */
class BannerTouchListener implements View.OnTouchListener {
	final BannerAdView1373234514 view;

	BannerTouchListener(BannerAdView1373234514 view) {
		this.view = view;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			view.handleAdClick();
		}
		return true;
	}
}
