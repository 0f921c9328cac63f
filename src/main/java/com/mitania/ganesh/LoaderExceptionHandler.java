package com.mitania.ganesh;

/** Frees the loader slot when the loader thread dies, so the next load can start. */
class LoaderExceptionHandler implements Thread.UncaughtExceptionHandler {
	final BannerAdView1373234514 view;

	LoaderExceptionHandler(BannerAdView1373234514 view) {
		this.view = view;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		view.loaderThread = null;
	}
}
