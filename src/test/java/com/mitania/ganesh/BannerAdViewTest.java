/*
 * Drives the banner view under Robolectric against the local ad server set up by SdkTestBase. Each
 * test serves ads, records the install through AdManager, and then moves the view through window
 * visibility, screen broadcasts, resume or a message broadcast. It then checks which child of the
 * view's ViewFlipper is shown, what its WebView loaded and how many requests reached the server.
 * Loading runs on the view's loaderThread, which posts the show to the main looper, so the helpers
 * join that thread and then idle the looper before any assertion.
 */
package com.mitania.ganesh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest extends SdkTestBase {
    /**
     * Set only by newView and read by every helper and by stopTimers; stays null in a test that
     * never builds a view.
     */
    BannerAdView1373234514 view;

    @After
    public void stopTimers() {
        if (view != null) {
            // Pausing ends the view's timed refresh and expiry work, so none of it runs into the
            // next test.
            view.pause();
        }
    }

    BannerAdView1373234514 newView() {
        view = new BannerAdView1373234514(app, Robolectric.buildAttributeSet().build());
        return view;
    }

    WebView shown() {
        // Child 0 of the view is the ViewFlipper, and its current child is cast to WebView, so
        // this throws if anything else is displayed.
        return (WebView) ((ViewFlipper) view.getChildAt(0)).getCurrentView();
    }

    int displayed() {
        // Starts at 0; the tests expect 1 after the first shown ad and 0 after the next, so each
        // show flips to the other child.
        return ((ViewFlipper) view.getChildAt(0)).getDisplayedChild();
    }

    /** Waits for the loader thread, then runs the show it posted. */
    void loaded() throws InterruptedException {
        // Null when no load was started, for example before the install is recorded; then only the
        // looper is idled.
        Thread loader = view.loaderThread;
        if (loader != null) {
            loader.join();
        }
        // The show posted by the loader runs only when the main looper is idled.
        idle();
    }

    @Test
    public void visibleBannerLoadsAndShowsItsAd() throws Exception {
        // Null serves the data file instead of inline JSON.
        serve(null);
        AdManager.recordInstall(app);
        // A window turning visible is what starts the first load.
        newView().onWindowVisibilityChanged(View.VISIBLE);
        loaded();
        assertEquals("banner", server.requests.get(0).get("channel"));
        assertEquals(1, displayed());
        assertEquals("http://127.0.0.1:8733/page/banner", shadowOf(shown()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void timersWaitWhileTheScreenIsOffThenHideAndRefresh() throws Exception {
        // The 2500 ms sleep below outlasts both nextmessagecheck 2 and expirytime 1 if they are
        // read as seconds, so only the screen being off can keep the banner visible with a single
        // request.
        serve("[{\"channel\": \"banner\", \"adtype\": \"web\", \"bannerurl\": \"http://a/b\", \"nextmessagecheck\": 2, \"expirytime\": 1}]");
        AdManager.recordInstall(app);
        newView().onWindowVisibilityChanged(View.VISIBLE);
        loaded();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Thread.sleep(2500);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1, server.requests.size());

        // Screen on resumes the overdue timers: expiry hides the view first, then the check sends
        // the second request.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> view.getVisibility() == View.GONE);
        assertEquals(View.GONE, view.getVisibility());
        waitFor(() -> server.requests.size() == 2);
        // The second load flips back to child 0 and makes the view visible again.
        loaded();
        assertEquals(0, displayed());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void hiddenWindowStaysPausedWhenTheScreenComesBack() throws Exception {
        serve("[{\"channel\": \"banner\", \"adtype\": \"web\", \"bannerurl\": \"http://a/b\", \"nextmessagecheck\": 1}]");
        AdManager.recordInstall(app);
        newView().onWindowVisibilityChanged(View.VISIBLE);
        loaded();
        // The window is hidden before the screen broadcasts, so none of off, on or user-present
        // may restart the timers; after 1.5 s there is still one request.
        view.onWindowVisibilityChanged(View.GONE);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        Thread.sleep(1500);
        idle();
        loaded();
        assertEquals(1, server.requests.size());
    }

    @Test
    public void noLoadBeforeInstallAndRetryAfterTheCheckIntervalWithoutAnAd() throws Exception {
        // An empty list means the server answers with no ads.
        serve("[]");
        // Before the install is recorded, resume starts no loader.
        newView().resume();
        assertNull(view.loaderThread);
        AdManager.recordInstall(app);
        view.resume();
        loaded();
        // With no ad, the flipper stays on child 0.
        assertEquals(0, displayed());
        // Moving the main looper's clock forward by the check interval runs the retry, which
        // loaded then joins; the two requests are the first load and this retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdUtils.getCheckInterval(app)));
        loaded();
        assertEquals(2, server.requests.size());
    }

    @Test
    public void messageBroadcastShowsTheParcelledAd() throws Exception {
        BannerAd ad = new BannerAd();
        // Gives each instance field a distinct value: a String gets its own name, a long gets the
        // counter, and anything else gets the counter boxed as Integer. For example, a third such
        // int field gets 3.
        Field[] fields = BannerAd.class.getDeclaredFields();
        int i = 1;
        for (Field f : fields) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(ad, f.getType() == String.class ? f.getName() : f.getType() == long.class ? (Object) (long) i : (Object) i);
                i++;
            }
        }
        // Overrides the channel with "bannerimage", which selects the image page that is checked
        // at the end.
        ad.setAdchannel("bannerimage");
        Parcel parcel = Parcel.obtain();
        ad.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first written value.
        parcel.setDataPosition(0);
        BannerAd back = (BannerAd) BannerAd.CREATOR.createFromParcel(parcel);
        // Every non-static field must survive the round trip, and a failure names the field.
        for (Field f : fields) {
            if (!Modifier.isStatic(f.getModifiers())) {
                assertEquals(f.getName(), f.get(ad), f.get(back));
            }
        }

        newView();
        // The broadcast is delivered to the view's receiver only when the looper is idled.
        app.sendBroadcast(new Intent(AdConstants.ACTION_MESSAGE).putExtra(AdConstants.EXTRA_AD, back));
        idle();
        assertEquals(1, displayed());
        // The page is loaded as encoded data, so it is decoded before the search.
        String page = Uri.decode(shadowOf(shown()).getLastLoadData().data);
        // The src value is the field name written into bannerImageUrl by the loop, and the width
        // comes from the same ad.
        assertTrue(page, page.contains("<img src=\"bannerImageUrl\" width=\"" + ad.getBannerWidth() + "dp\""));
    }

    @Test
    public void tapOpensTheAdByItsType() {
        newView();
        // Pairs of ad type and expected intent action; a "market" ad opens with the "web" action.
        String[][] cases = { { "web", "web" }, { "market", "web" }, { "call", "call" }, { "sms", "sms" } };
        for (String[] c : cases) {
            BannerAd ad = new BannerAd();
            ad.setAdtype(c[0]);
            ad.setUrl("http://a/c");
            ad.setCreativeId("c1");
            ad.setPhonenumber("555");
            ad.setSmsbody("JOIN");
            // Sets the ad directly, so no server is needed.
            view.ad = ad;
            shown().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // A down event alone opens nothing; the open happens on the up event.
            assertNull(shadowOf(app).getNextStartedActivity());
            shown().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(AdActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(c[1], opened.getAction());
            assertEquals("c1", opened.getStringExtra("creativeid"));
            assertEquals("http://a/c", opened.getStringExtra("url"));
            // The phone number is passed for every type except web, and the SMS body only for sms.
            assertEquals(c[1].equals("web") ? null : "555", opened.getStringExtra("phonenumber"));
            assertEquals(c[1].equals("sms") ? "JOIN" : null, opened.getStringExtra("smsbody"));
        }
    }
}
