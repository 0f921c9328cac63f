package com.mitania.ganesh;

import android.app.Activity;
import android.content.Intent;

public class AdLink {
	private static final int STATE_FAILED = 4;
	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADED = 2;
	private static final int STATE_LOADING = 1;
	private static final int STATE_OPEN = 3;
	Activity activity;
	String adId;
	String adUrl;
	private CheckAdStatusListener listener;
	private boolean pendingOpen;
	private int state;

	public AdLink(Activity activity, CheckAdStatusListener listener) {
		this.activity = activity;
		this.listener = listener;
		state = STATE_IDLE;
	}

	final void fail() {
		state = STATE_FAILED;
		if (this.listener != null) {
			this.listener.adServed(false);
		}
	}

	final void serve(String adUnitId, String adUrl) {
		state = STATE_LOADED;
		this.adId = adUnitId;
		this.adUrl = adUrl;
		if (this.activity != null) {
			Intent intent = new Intent(this.activity, AdService.class);
			intent.putExtra(AdConstants.EXTRA_ACTION, AdConstants.ACTION_SHOW);
			intent.putExtra(AdConstants.EXTRA_URL, adUrl);
			this.activity.startService(intent);
		}
		if (this.listener != null) {
			this.listener.adServed(true);
		}
		// Replays an open requested during loading, after the listener has been told.
		if (this.pendingOpen) {
			open();
		}
	}

	private boolean hasAdId() {
		return this.adId != null;
	}

	public void cancel() {
		this.pendingOpen = false;
	}

	/**
	 * Starts a load only from idle or after a failure. Calls made while loading, loaded or open
	 * are ignored.
	 */
	public void load() {
		if (this.state == STATE_IDLE || this.state == STATE_FAILED) {
			this.state = STATE_LOADING;
			new LoadAdTask(this).execute(new String[] { "" });
		}
	}

	/**
	 * Records the request first, so an open asked for before the ad arrives is replayed by serve.
	 * STATE_OPEN keeps repeat calls from opening twice.
	 */
	public void open() {
		this.pendingOpen = true;
		if (hasAdId() && this.state != STATE_OPEN) {
			this.state = STATE_OPEN;
			this.activity.runOnUiThread(new OpenAdRunnable(this));
		}
	}
}
