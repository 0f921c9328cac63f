/*
 * Drives AdActivity under Robolectric for each ad type, with the test ad server set up by
 * SdkTestBase. Some tests reach the activity the way a user does. A default-channel message check
 * posts a notification, the test taps it, and the activity is built from the intent that
 * DeliveryReceiver starts. Other tests build the activity directly from an action intent and
 * extras. Each test then checks the next activity the app starts, whether the ad activity
 * finishes, and that a click with the ad's id reaches the server through the service.
 */
package com.mitania.ganesh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest extends SdkTestBase {
    @Before
    public void setUp() throws Exception {
        // The ad ids and page URLs the tests expect, such as 1 for web, 4 for sms, 5 for app and 6
        // for dialog, come from this default answer.
        serve(null);
    }

    private AdActivity startedAdActivity() {
        // getNextStartedActivity takes the oldest queued start. setup then creates, starts and
        // resumes the activity from that intent.
        return Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The message check delivers a default-channel ad of this type; its notification is tapped. */
    private AdActivity tapNotification(String type) throws Exception {
        // Channel "default" makes deliver post a notification instead of starting the activity.
        // The type is sent as the check's type parameter.
        Intent check = new Intent().putExtra(AdConstants.keyChannel, "default").putExtra(AdConstants.keyType, type);
        // Calling doWakefulWork directly runs the check at once on the test thread, without going
        // through onStartCommand.
        Robolectric.buildService(Service1373234514.class).create().get().doWakefulWork(check);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification from this check is expected, so it is the first one.
        PendingIntent tap = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        tap.send();
        // The tap is a broadcast, so the looper must run before the activity it starts is queued.
        idle();
        return startedAdActivity();
    }

    private void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * The intent is returned so callers can check its extras. getDataString is null when the
     * intent has no data.
     */
    private Intent assertOpened(String action, String uri) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
        return intent;
    }

    private void assertClickReported(String adId) {
        // The activity reports the click by starting the service, so running that service makes
        // the click the server's newest request.
        runStartedService();
        Map<String, String> last = server.requests.get(server.requests.size() - 1);
        assertEquals("click", last.get("action"));
        assertEquals(adId, last.get("adid"));
    }

    @Test
    public void webAdLoadsBehindProgressThenOpensThePage() throws Exception {
        AdActivity activity = tapNotification("web");
        assertClickReported("1");
        String url = "http://127.0.0.1:8733/page/web";
        // The progress dialog stays up while the page loads. When the page finishes, it opens in a
        // viewer and the activity finishes.
        assertTrue(activity.loadingDialog.isShowing());
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, url);
        assertOpened(Intent.ACTION_VIEW, url);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeLinksGoToTheStoreOtherPagesAndErrorsToTheAdUrl() {
        String fallback = "http://ad/";
        String[][] rules = {
            // link the page follows, overridden, opened when the page finishes
            { "https://play.google.com/store/apps/details?id=a.b", "true", "market://details?id=a.b" },
            { "market://details?id=c.d", "true", "market://details?id=c.d" },
            { "http://other/", "false", fallback },
        };
        for (String[] rule : rules) {
            // Each row needs a fresh activity because finishing the page opens a viewer and ends
            // the activity.
            AdActivity activity = Robolectric.buildActivity(AdActivity.class, new Intent("market").putExtra("url", fallback)).setup().get();
            android.webkit.WebViewClient client = shadowOf(activity.webView).getWebViewClient();
            assertEquals(rule[0], Boolean.parseBoolean(rule[1]), client.shouldOverrideUrlLoading(activity.webView, rule[0]));
            client.onPageFinished(activity.webView, rule[0]);
            assertOpened(Intent.ACTION_VIEW, rule[2]);
        }
        AdActivity failed = Robolectric.buildActivity(AdActivity.class, new Intent("web").putExtra("url", fallback)).setup().get();
        // A load error opens the ad's URL rather than the page that failed, and finishes the
        // activity.
        shadowOf(failed.webView).getWebViewClient().onReceivedError(failed.webView, -2, "no host", "http://other/");
        assertOpened(Intent.ACTION_VIEW, fallback);
        assertTrue(failed.isFinishing());
        // the failed page still reports that it finished
        shadowOf(failed.webView).getWebViewClient().onPageFinished(failed.webView, "http://other/");
        // After the error, the page-finished callback must not open a second viewer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loadingEndsOnTimeoutOrCancel() {
        AdActivity timedOut = Robolectric.buildActivity(AdActivity.class, new Intent("web").putExtra("url", "http://ad/")).setup().get();
        // The activity has not finished after 29 seconds and has finished at 30. By then the
        // dialog is dismissed and the web view is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(timedOut.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(timedOut.isFinishing());
        assertFalse(timedOut.loadingDialog.isShowing());
        assertTrue(shadowOf(timedOut.webView).wasDestroyCalled());

        AdActivity cancelled = Robolectric.buildActivity(AdActivity.class, new Intent("web").putExtra("url", "http://ad/")).setup().get();
        // Cancelling the progress dialog, as the back key does, finishes the activity.
        cancelled.loadingDialog.cancel();
        idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void callAdDialsAndTellsTheCallback() throws Exception {
        // A second AdServer receives the call ad's callback request, sent to its URL plus
        // "called".
        AdServer callback = new AdServer(0, "[]");
        serve("[{\"channel\":\"default\",\"adtype\":\"call\",\"adid\":\"3\",\"phonenumber\":\"5550100\",\"callback\":\"" + callback.url() + "called\"}]");
        AdActivity activity = tapNotification("call");
        // The positive button opens the dialer with the number; it does not place the call.
        press(DialogInterface.BUTTON_POSITIVE);
        assertOpened(Intent.ACTION_DIAL, "tel:5550100");
        assertTrue(activity.isFinishing());
        assertClickReported("3");
        // The callback request is made off the main thread, so the test waits for it and then
        // checks it came exactly once.
        waitFor(() -> !callback.actions().isEmpty());
        assertEquals(1, callback.actions().size());
        callback.stop();
    }

    @Test
    public void smsAdOpensTheComposeScreen() throws Exception {
        AdActivity activity = tapNotification("sms");
        // The ad's SMS text travels in the sms_body extra of the compose intent.
        assertEquals("JOIN", assertOpened(Intent.ACTION_SENDTO, "smsto:5550101").getStringExtra("sms_body"));
        assertTrue(activity.isFinishing());
        assertClickReported("4");
    }

    @Test
    public void appAdLaunchesTheComponentWithExtrasAndFlags() throws Exception {
        AdActivity activity = tapNotification("app");
        press(DialogInterface.BUTTON_POSITIVE);
        // An app ad starts a component of this app, with no data, a "from" extra of "ad" and
        // exactly the NEW_TASK flag.
        Intent launched = assertOpened(Intent.ACTION_VIEW, null);
        assertEquals(new ComponentName(app, LivewallpaperSettingsActivity.class), launched.getComponent());
        assertEquals("ad", launched.getStringExtra("from"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launched.getFlags());
        assertTrue(activity.isFinishing());
        assertClickReported("5");
    }

    @Test
    public void dialogAdOpensItsUrl() throws Exception {
        AdActivity activity = tapNotification("dialog");
        press(DialogInterface.BUTTON_POSITIVE);
        assertOpened(Intent.ACTION_VIEW, "http://127.0.0.1:8733/page/offer");
        assertTrue(activity.isFinishing());
        assertClickReported("6");
    }

    @Test
    public void dialogAdLaunchesAnInstalledAppOrShowsItsMessage() {
        // The package named is this app's own, so it counts as installed and its launch activity,
        // Info, starts.
        AdActivity installed = Robolectric.buildActivity(AdActivity.class, new Intent("dialog").putExtra("package", app.getPackageName())).setup().get();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new ComponentName(app, Info.class), shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(installed.isFinishing());

        // With neither a package nor a URL, the first positive button shows the message dialog,
        // and the second one finishes the activity.
        AdActivity message = Robolectric.buildActivity(AdActivity.class, new Intent("dialog").putExtra("title", "T").putExtra("text", "M")).setup().get();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message.adDialog.isShowing());
        assertFalse(message.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message.isFinishing());
    }

    @Test
    public void cancelledDialogFinishes() {
        // The intent has no extras; cancelling the ad dialog is enough to finish the activity.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, new Intent("app")).setup().get();
        activity.adDialog.cancel();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void directCallDialsWithoutDialog() {
        // direct "true" dials at once, so no ad dialog is ever created.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, new Intent("call").putExtra("phonenumber", "1").putExtra("direct", "true")).setup().get();
        assertOpened(Intent.ACTION_DIAL, "tel:1");
        assertNull(activity.adDialog);
        assertTrue(activity.isFinishing());
    }

    private static MotionEvent touch(int action, float y) {
        // Builds a single-pointer event at x 100 and the given y.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
    }

    @Test
    public void adWallOpensItsClickUrlOnATapButNotOnAMove() {
        // The ad wall comes from a service check, so the service runs first and the activity is
        // built after it.
        AdManager.showAdWall(app);
        idle();
        runStartedService();
        AdActivity activity = startedAdActivity();
        assertEquals("http://127.0.0.1:8733/page/wall", shadowOf(activity.webView).getLastLoadedUrl());

        android.view.View.OnTouchListener listener = shadowOf(activity.webView).getOnTouchListener();
        // The first gesture ends 40 px from where it began and must not open anything. The second
        // moves 10 px but ends where it began, so it counts as a tap. Exactly one page opens.
        float[][] gestures = { { 100, 140, 140 }, { 100, 110, 100 } };
        for (float[] g : gestures) {
            listener.onTouch(activity.webView, touch(MotionEvent.ACTION_DOWN, g[0]));
            listener.onTouch(activity.webView, touch(MotionEvent.ACTION_MOVE, g[1]));
            listener.onTouch(activity.webView, touch(MotionEvent.ACTION_UP, g[2]));
        }
        assertOpened(Intent.ACTION_VIEW, "http://127.0.0.1:8733/page/wall-click");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertClickReported("9");
    }

    @Test
    public void pushBoxPageClosesOrLaunchesThroughItsInterface() throws Exception {
        // The demo schedules alarms. The one with interval 0 is the one-shot first check, so
        // firing it runs the message check.
        AdManager.start(app).startPushBoxDemo(app, "pushbox", "pushbox");
        idle();
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getIntervalMs() == 0) {
                alarm.operation.send();
            }
        }
        idle();
        runStartedService();
        Intent shown = shadowOf(app).getNextStartedActivity();
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, shown).setup().get();
        // The push box page is loaded as HTML with JavaScript on. Its script calls the PushBox
        // interface.
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("PushBox.launch("));

        AdActivity.PushBoxInterface box = (AdActivity.PushBoxInterface) shadowOf(activity.webView).getJavascriptInterface("PushBox");
        // launch gets an ad id and a URL; it opens the URL and reports a click with that id.
        box.launch("10", "http://127.0.0.1:8733/page/push");
        idle();
        assertOpened(Intent.ACTION_VIEW, "http://127.0.0.1:8733/page/push");
        assertTrue(activity.isFinishing());
        assertClickReported("10");

        // A second activity from the same intent tests the close path, which finishes without
        // starting anything.
        AdActivity closed = Robolectric.buildActivity(AdActivity.class, shown).setup().get();
        ((AdActivity.PushBoxInterface) shadowOf(closed.webView).getJavascriptInterface("PushBox")).close();
        idle();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
