package com.mitania.ganesh;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the foreground through activity lifecycle callbacks (API 14 and up): the app is in the
 * foreground while one of its activities is resumed.
 */
class LifecycleForeground extends Foreground implements Application.ActivityLifecycleCallbacks {
	private int resumed;
	private boolean registered;

	@Override
	public void setApplication(Application application) {
		application.registerActivityLifecycleCallbacks(this);
		registered = true;
	}

	@Override
	public boolean isBackground() {
		return !isForeground();
	}

	@Override
	public boolean isForeground() {
		return resumed > 0;
	}

	@Override
	public boolean enabled() {
		return registered;
	}

	public void onActivityResumed(Activity activity) {
		resumed++;
	}

	public void onActivityPaused(Activity activity) {
		resumed--;
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}
}
