package com.mitania.ganesh;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

/**
 * Tracks the foreground below API 14, where there are no lifecycle callbacks: asks the system for
 * the importance of the app's own process.
 */
class LegacyForeground extends Foreground {
	private Application application;

	@Override
	public void setApplication(Application application) {
		this.application = application;
	}

	@Override
	public boolean isBackground() {
		return !isForeground();
	}

	@Override
	public boolean isForeground() {
		ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.processName.equals(application.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	@Override
	public boolean enabled() {
		return application != null;
	}
}
