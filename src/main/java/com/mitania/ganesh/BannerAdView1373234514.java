/*
 * Shows ads in a banner made of two WebViews inside a flipper, alternating between them so each
 * new ad loads into the hidden view before it is flipped to the front. A background AdLoader
 * thread fetches ads, and showAdLater, HideAdRunnable and the timer tasks call back into this view
 * through its handler. Refreshing is driven by refreshTimer: resume creates it, pause cancels and
 * clears it, and scheduleTimers does nothing while it is null. Window visibility changes call
 * resume or pause. Screen and message broadcast receivers are registered in init and again on
 * attach, and unregistered on detach.
 */
package com.mitania.ganesh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Timer;

public class BannerAdView1373234514 extends RelativeLayout {
	/**
	 * Filled by initLayerType through reflection; while either this or layerTypeSoftwareField is
	 * null, setLayer leaves WebViews on their default layer.
	 */
	private static Method layerTypeMethod;

	private static Field layerTypeSoftwareField;

	/**
	 * The two WebViews swap roles on each showAd: whichever is not the flipper's current view
	 * receives the next ad.
	 */
	private WebView webViewOne;

	private WebView webViewTwo;

	private ViewFlipper flipper;

	private boolean animated;

	BannerAd ad;

	private boolean internalBrowser = false;

	private Animation inAnimation = null;

	private Animation outAnimation = null;

	/**
	 * Non-null only between resume and pause, so refresh and auto-hide tasks are scheduled only
	 * while the window is visible.
	 */
	private Timer refreshTimer;

	Context context = null;

	private WebSettings webSettings;

	private BroadcastReceiver scrnReceiver;

	protected boolean mIsInForeground;

	final Handler handler = new Handler();

	private BroadcastReceiver messageReceiver;

	final Runnable resumeRunnable = new ResumeRunnable(this);

	final Runnable refreshRunnable = new RefreshRunnable(this);

	boolean testMode;

	boolean loading;

	/**
	 * loadAd starts a new loader only while this is null.
	 */
	Thread loaderThread;

	private final View.OnTouchListener touchListener = new BannerTouchListener(this);

	/**
	 * Passes a null AttributeSet to the five-argument constructor, which never reads attrs, so no
	 * attributes are needed.
	 */
	public BannerAdView1373234514(final Context context) {
		this(context, null, false, false, false);
	}

	/**
	 * Reads the "animation" and "test" flags from the app's own attribute namespace; attrs must
	 * not be null here. In edit mode nothing is initialised and context stays null.
	 */
	public BannerAdView1373234514(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
			animated = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "animation", false);
			testMode = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "test", false);
			init(context);
		}
	}

	public BannerAdView1373234514(final Context context, final AttributeSet attrs, final boolean animated,
			final boolean interstitial, final boolean testMode) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
			this.animated = animated;
			this.testMode = testMode;

			init(context);
		}
	}

	public BannerAdView1373234514(final Context context, final boolean testMode) {
		this(context, null, false, false, testMode);
	}

	/**
	 * Each created WebView runs JavaScript, has a transparent background and no scrollbars, and
	 * gets a software layer where setLayerType exists; webSettings keeps the settings of the last
	 * view created, so after init it belongs to webViewTwo.
	 */
	private WebView createWebView(final Context context) {
		final WebView webview = new BannerWebView(this, getContext());
		webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		setLayer(webview);
		webview.setWebViewClient(new BannerWebViewClient(this));
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		return webview;
	}

	// Looks up WebView.setLayerType and LAYER_TYPE_SOFTWARE by reflection
	private static void initLayerType() {
		try {
			Method[] wvcMethods = WebView.class.getMethods();

			for (Method method : wvcMethods) {
				if (method.getName().equals("setLayerType")) {
					layerTypeMethod = method;

					break;
				}
			}

			// If this field is missing, layerTypeSoftwareField stays null and setLayer skips every
			// view, even when the method was found.
			layerTypeSoftwareField = WebView.class.getField("LAYER_TYPE_SOFTWARE");
		} catch (final SecurityException e) {
		} catch (final NoSuchFieldException e) {
		}
	}

	static {
		// Runs the lookup once when the class loads; init repeats it for every view constructed.
		initLayerType();
	}

	private void registerScreenReceiver() {
		scrnReceiver = new ScreenReceiver(this);
		final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(scrnReceiver, filter);
	}

	private void init(final Context context) {
		initLayerType();
		registerScreenReceiver();
		registerMessageReceiver();

		webViewOne = createWebView(context);
		webViewTwo = createWebView(context);

		flipper = new BannerFlipper(this, getContext());

		// Uses a 320:50 banner ratio with integer division, e.g. a 1080 px wide screen gives 1080
		// * 50 / 320 = 168 px of height.
		final int widthPixels = this.context.getResources().getDisplayMetrics().widthPixels;
		final int heightPixels = this.context.getResources().getDisplayMetrics().widthPixels * 50 / 320;
		setLayoutParams(new LinearLayout.LayoutParams(widthPixels, heightPixels));

		final FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		flipper.addView(webViewOne, webViewParams);
		flipper.addView(webViewTwo, webViewParams);

		final LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(flipper, params);

		webViewOne.setOnTouchListener(touchListener);
		webViewTwo.setOnTouchListener(touchListener);

		// When animated, the new ad slides up from one parent height below and the old one leaves
		// upward by one parent height, each over 1000 ms.
		if (animated) {
			inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0.0f);

			inAnimation.setDuration(1000);

			outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1f);

			outAnimation.setDuration(1000);

			flipper.setInAnimation(inAnimation);
			flipper.setOutAnimation(outAnimation);
		}

	}

	private void registerMessageReceiver() {
		messageReceiver = new MessageReceiver(this);
		final IntentFilter messageFilter = new IntentFilter();
		messageFilter.addAction(AdConstants.ACTION_MESSAGE);
		context.registerReceiver(messageReceiver, messageFilter);
	}

	private void loadAd() {
		// Requires the ad service to be installed; the loader's uncaught exceptions go to
		// LoaderExceptionHandler instead of ending the process.
		if ((loaderThread == null) && AdManager.isInstalled(context)) {
			loaderThread = new Thread(new AdLoader(this));
			loaderThread.setUncaughtExceptionHandler(new LoaderExceptionHandler(this));
			loaderThread.start();
		}
	}

	final void onAdUpdated() {
	}

	private void showAdLater() {
		handler.post(new ShowAdRunnable(this));
	}

	/**
	 * Maps the ad type to an AdActivity launch: "web" and "market" both use the "web" action with
	 * the URL, while "call" and "sms" add the "direct" and "url" extras only when they are
	 * non-null. NEW_TASK is needed because context may not be an Activity; a null ad or any other
	 * type does nothing.
	 */
	final void handleAdClick() {

		if (ad != null) {
			if ("web".equals(ad.getAdtype())) {
				final Intent intent = new Intent(context, AdActivity.class);
				intent.setAction("web");
				intent.putExtra("url", ad.getUrl());
				intent.putExtra("creativeid", ad.getCreativeId());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else if ("market".equals(ad.getAdtype())) {
				final Intent intent = new Intent(context, AdActivity.class);
				intent.setAction("web");
				intent.putExtra("url", ad.getUrl());
				intent.putExtra("creativeid", ad.getCreativeId());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else if ("call".equals(ad.getAdtype())) {
				final Intent intent = new Intent(context, AdActivity.class);
				intent.setAction("call");
				intent.putExtra("phonenumber", ad.getPhonenumber());
				intent.putExtra("creativeid", ad.getCreativeId());
				if (ad.getDirect() != null)
					intent.putExtra("direct", ad.getDirect());
				if (ad.getUrl() != null)
					intent.putExtra("url", ad.getUrl());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else if ("sms".equals(ad.getAdtype())) {
				final Intent intent = new Intent(context, AdActivity.class);
				intent.setAction("sms");
				intent.putExtra("phonenumber", ad.getPhonenumber());
				intent.putExtra("smsbody", ad.getSmsbody());
				intent.putExtra("creativeid", ad.getCreativeId());
				if (ad.getDirect() != null)
					intent.putExtra("direct", ad.getDirect());
				if (ad.getUrl() != null)
					intent.putExtra("url", ad.getUrl());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Loads the new ad into the non-current view, flips to it and blanks the old one. Any
	 * exception is swallowed, and the finally block calls scheduleTimers on every path, so the
	 * next refresh is still planned after a failed show.
	 */
	final void showAd() {
		try {
			try {
				WebView webViewFront;
				WebView webViewBack;

				if (flipper.getCurrentView() == webViewOne) {
					webViewFront = webViewTwo;
					webViewBack = webViewOne;
				} else {
					webViewFront = webViewOne;
					webViewBack = webViewTwo;
				}

				// In MessageFormat, a quoted '"' yields a literal double quote, so
				// width='"'{1}'dp"' with a width of 300 becomes width="300dp"; the whole page is
				// then URI-encoded for loadData.
				if (ad.getAdchannel().equals("bannerimage")) {
					webViewFront.loadData(
							Uri.encode("<style>* { -webkit-tap-highlight-color: rgba(0,0,0,0);} img {width:100%;height:100%}</style>"
									+ MessageFormat
											.format("<body style='\"'margin: 0px; padding: 0px; text-align:center;'\"'><img src='\"'{0}'\"' width='\"'{1}'dp\"' height='\"'{2}'dp\"'/></body>",
													ad.getBannerimageurl(), ad.getBannerWidth(), ad.getBannerHeight())),
							"text/html", "UTF-8");
					showAdLater();
				} else if (ad.getAdchannel().equals("banner")) {
					webViewFront.loadUrl(ad.getBannerurl());
					showAdLater();
				}

				// With exactly two children, showNext from webViewOne and showPrevious from
				// webViewTwo each bring the freshly loaded view forward; the flip happens even
				// when the channel matched neither branch.
				if (flipper.getCurrentView() == webViewOne) {
					flipper.showNext();
				} else
					flipper.showPrevious();

				// Replaces the now-hidden view's content with an empty body so it is blank when it
				// is reused for the next ad.
				webViewBack.loadData(
						"<body style='\"'margin: 0px; padding: 0px; text-align:center;'\"'></body>", "text/html",
						"UTF-8");
				this.setVisibility(VISIBLE);
			} catch (final Exception e) {
			}
		} catch (final Throwable t) {
		} finally {
			scheduleTimers();
		}
	}

	/**
	 * A cancelled Timer cannot accept new tasks, so a fresh one is created. The refresh is
	 * scheduled after getNextmessagecheck milliseconds, and auto-hide after the expiry time in
	 * seconds, e.g. 30 becomes 30000 ms; no auto-hide is scheduled when the expiry is zero or
	 * less.
	 */
	final void scheduleTimers() {
		if (refreshTimer == null)
			return;

		refreshTimer.cancel();

		refreshTimer = new Timer();
		final long refreshRate = ad.getNextmessagecheck();
		final RefreshAdTask refreshAdTask = new RefreshAdTask(this);

		refreshTimer.schedule(refreshAdTask, refreshRate);

		if (refreshTimer == null)
			return;

		final long expiryTime = ad.getExpirytime();

		if (expiryTime > 0) {
			final AutoHideAdTask autoHideAdTask = new AutoHideAdTask(this);
			refreshTimer.schedule(autoHideAdTask, expiryTime * 1000);
		}

	}

	/**
	 * Counts both large and xlarge screen-size buckets as tablets, because the masked size value
	 * is compared with >=.
	 */
	public static boolean isTablet(final Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Calls setLayerType(LAYER_TYPE_SOFTWARE, null) by reflection; the class argument to getInt is
	 * ignored because the field is static. Any failure leaves the view's layer unchanged.
	 */
	private static void setLayer(final WebView webview) {
		if (layerTypeMethod != null && layerTypeSoftwareField != null) {
			try {
				layerTypeMethod.invoke(webview, layerTypeSoftwareField.getInt(WebView.class), null);
			} catch (final InvocationTargetException e) {
			} catch (final IllegalArgumentException e) {
			} catch (final IllegalAccessException e) {
			}
		}
	}

	public long getRefreshRate() {
		// Returns -1 when no ad has been received yet.
		return ad != null ? ad.getNextmessagecheck() : -1;
	}

	public void hideAd() {
		handler.post(new HideAdRunnable(this));
	}

	public boolean isInternalBrowser() {
		return internalBrowser;
	}

	public boolean isTest() {
		return testMode;
	}

	public void loadNextAd() {
		loadAd();
	}

	/**
	 * Registers the receivers again; this time the screen filter covers SCREEN_OFF and
	 * USER_PRESENT rather than the SCREEN_ON used in init.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isInEditMode()) {
			final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			context.registerReceiver(scrnReceiver, filter);

			final IntentFilter messageFilter = new IntentFilter();
			messageFilter.addAction(AdConstants.ACTION_MESSAGE);
			context.registerReceiver(messageReceiver, messageFilter);
		}
	}

	/**
	 * Any throwable from unregistering, such as a receiver that is not registered, is swallowed so
	 * that detaching still completes.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!isInEditMode()) {
			try {
				context.unregisterReceiver(scrnReceiver);
				context.unregisterReceiver(messageReceiver);
			} catch (final Throwable t) {
			}
		}
	}

	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			mIsInForeground = true;
			resume();
		} else {
			mIsInForeground = false;
			pause();
		}
	}

	/**
	 * Clearing refreshTimer makes later scheduleTimers calls no-ops until resume runs.
	 */
	public void pause() {
		if (refreshTimer != null) {
			try {
				refreshTimer.cancel();
				refreshTimer = null;
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Always starts with a fresh timer, then fetches an ad if there is none or its next-check
	 * interval is zero or less, and otherwise reschedules from the current ad.
	 */
	public void resume() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		refreshTimer = new Timer();

		if (ad == null || ad.getNextmessagecheck() <= 0) {
			loadAd();
		} else
			scheduleTimers();

	}

	public void setHeight(final int height) {
	}

	public void setInternalBrowser(final boolean browser) {
		internalBrowser = browser;
	}

	public void setTest(final boolean test) {
		testMode = test;
	}

	public void setWidth(final int width) {
	}
}
