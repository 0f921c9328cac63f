/*
 * Tests AdManager's scheduling, the message-check service and conversion tracking, using
 * Robolectric shadows and the test ad server. The scheduling tests check two alarms: a one-shot
 * first check aimed at MessagesReceiver and a repeating one aimed at MessageReceiver. They also
 * check that an answer's next-check time becomes the new interval. The on-demand tests check each
 * channel with and without a listener, and every way an ad is refused. The last tests check that
 * the install is reported once, and again later if the server was down.
 */
package com.mitania.ganesh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends SdkTestBase {
    /**
     * The two interfaces let the overloaded show methods, with and without a listener, sit in one
     * table as method references.
     */
    interface Show {
        void show(Context context, CheckAdStatusListener listener);
    }

    interface ShowPlain {
        void show(Context context);
    }

    AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Matches an alarm by the receiver class in its pending intent and returns the first match, or
     * null if there is none.
     */
    ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void startChecksMessagesAndPostsTheNotification() throws Exception {
        // nextmessagecheck 120 seconds should become a 120000 ms interval once the check runs.
        serve("[{\"channel\": \"default\", \"adtype\": \"web\", \"adid\": \"1\", \"title\": \"T\", \"url\": \"http://a/b\", \"nextmessagecheck\": 120}]");
        AdManager.start(app);
        idle();
        // The first check fires once, so its interval is 0; the repeating one keeps the default
        // until an answer changes it.
        assertEquals(0, alarmFor(MessagesReceiver1373234514.class).getIntervalMs());
        assertEquals(AdUtils.defaultCheckInterval, alarmFor(MessageReceiver1373234514.class).getIntervalMs());

        alarmFor(MessagesReceiver1373234514.class).operation.send();
        runStartedService();

        // The first check is tagged with the start event.
        assertEquals("start", server.requests.get(0).get("event"));
        assertEquals("message", server.requests.get(0).get("action"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Service1373234514.NOTIFICATION_ID);
        // Tapping the notification sends a broadcast to DeliveryReceiver, with the ad type as the
        // action and the ad's fields as extras.
        assertTrue(shadowOf(notification.contentIntent).isBroadcast());
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DeliveryReceiver1373234514.class.getName(), click.getComponent().getClassName());
        assertEquals("web", click.getAction());
        assertEquals("http://a/b", click.getStringExtra("url"));
        // The new interval is both saved and applied to the repeating alarm.
        assertEquals(120000, AdUtils.getCheckInterval(app));
        assertEquals(120000, alarmFor(MessageReceiver1373234514.class).getIntervalMs());
    }

    @Test
    public void bootSchedulesTheFirstCheckOneToTwoMinutesLater() {
        // The time is taken before the broadcast, so the measured delay can only be larger than
        // the real one.
        long now = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        ScheduledAlarm first = alarmFor(MessagesReceiver1373234514.class);
        long delay = first.getTriggerAtMs() - now;
        assertTrue(String.valueOf(delay), delay >= 60000 && delay < 120000);
        assertEquals("boot", shadowOf(first.operation).getSavedIntent().getStringExtra(AdConstants.keyEvent));
        assertEquals(AdUtils.defaultCheckInterval, alarmFor(MessageReceiver1373234514.class).getIntervalMs());
    }

    @Test
    public void restartForTheStartEventSchedulesBothChecksThroughItsContext() {
        // With no stored context, the restart must schedule through the context it is given.
        AdManager.context = null;
        AdManager.reStartSDK(app, 0, AdConstants.eventStart);
        assertEquals(AdConstants.eventStart,
                shadowOf(alarmFor(MessagesReceiver1373234514.class).operation).getSavedIntent().getStringExtra(AdConstants.keyEvent));
        assertNotNull(alarmFor(MessageReceiver1373234514.class));
    }

    @Test
    public void eachQueuedCheckHoldsTheWakeLockUntilItIsDone() throws Exception {
        serve(null);
        Service1373234514 service = Robolectric.buildService(Service1373234514.class).create().get();
        // The service's worker looper is paused, so both starts stay queued until run one by one.
        Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(looper).pause();
        service.onStartCommand(new Intent(), 0, 1);
        service.onStartCommand(new Intent(), 0, 2);
        // The wake lock is static and shared by every queued intent.
        PowerManager.WakeLock lock = ReflectionHelpers.getStaticField(WakefulIntentService.class, "wakeLock");
        shadowOf(looper).runOneTask();
        assertTrue(lock.isHeld());
        // The lock is still held after the first of the two intents runs, and released only after
        // the second.
        shadowOf(looper).runOneTask();
        assertFalse(lock.isHeld());
    }

    @Test
    public void onDemandAdsAskTheirChannelAndTellTheListener() throws Exception {
        serve(null);
        // Each row holds the listener and plain method, the channel the request must name, and the
        // end of the ad's URL.
        Object[][] cases = {
                { (Show) AdManager::showDialog, (ShowPlain) AdManager::showDialog, "dialog", "/page/bells" },
                { (Show) AdManager::showAdWall, (ShowPlain) AdManager::showAdWall, "adwall", "/page/wall" },
                { (Show) AdManager::showInAppAd, (ShowPlain) AdManager::showInAppAd, "inapp", "/page/inapp" },
                { (Show) AdManager::showBanner, (ShowPlain) AdManager::showBanner, "banner", "/page/banner" } };
        // In-app ads wait for the app's foreground: refused until an activity is resumed.
        AdManager.showInAppAd(app, listener);
        runStartedService();
        assertEquals(false, told);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A resumed activity puts the app in the foreground, so in-app ads are delivered from here
        // on.
        Robolectric.buildActivity(Activity.class).setup();

        for (Object[] c : cases) {
            for (int withListener = 1; withListener >= 0; withListener--) {
                told = null;
                // The static listener is cleared, so a show without a listener must leave told
                // null.
                AdManager.listener = null;
                // The index of this round's request among all the server has seen.
                int asked = server.requests.size();
                if (withListener == 1) {
                    ((Show) c[0]).show(app, listener);
                } else {
                    ((ShowPlain) c[1]).show(app);
                }
                runStartedService();
                assertEquals(c[2], server.requests.get(asked).get("channel"));
                assertEquals(withListener == 1 ? Boolean.TRUE : null, told);
                String url;
                // A banner ad arrives as the ACTION_MESSAGE broadcast rather than as a started
                // activity.
                if (c[2].equals("banner")) {
                    List<Intent> sent = shadowOf(app).getBroadcastIntents();
                    Intent message = sent.get(sent.size() - 1);
                    assertEquals(AdConstants.ACTION_MESSAGE, message.getAction());
                    url = ((BannerAd) message.getParcelableExtra(AdConstants.EXTRA_AD)).getBannerurl();
                } else {
                    Intent shown = shadowOf(app).getNextStartedActivity();
                    assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
                    url = shown.getStringExtra("url");
                }
                assertTrue(url, url.endsWith((String) c[3]));
            }
        }
    }

    @Test
    public void onDemandAdIsRefusedWithoutAnAd() throws Exception {
        // A local server that answers 200 with a body that is not JSON.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 8);
            exchange.getResponseBody().write("not json".getBytes());
            exchange.close();
        });
        bad.start();
        // The URL of a stopped server, where nothing listens.
        AdServer gone = new AdServer(0, "[]");
        String goneUrl = gone.url();
        gone.stop();
        serve("[]");
        // Rounds: an empty answer, an unreachable server, a body that is not JSON, and the live
        // server with no network.
        String[] urls = { server.url(), goneUrl, "http://127.0.0.1:" + bad.getAddress().getPort() + "/", server.url() };
        for (int i = 0; i < urls.length; i++) {
            if (i == 3) {
                // With no active network, the service skips the request and reports false.
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            // Each round points the SDK at a different server through the adserver.url property.
            System.setProperty("adserver.url", urls[i]);
            told = null;
            AdManager.showDialog(app, listener);
            runStartedService();
            assertEquals(urls[i], false, told);
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        bad.stop(0);
        // Without a network the server is not asked.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void conversionIsReportedOnceAndRecordsTheInstall() throws Exception {
        serve(null);
        // the app's first call to the SDK
        AdManager.context = null;
        AdManager.startConverionTracking(app);
        // Tracking runs off the test thread, so the test waits for its flag to drop.
        waitFor(() -> !AdManager.conversionInProgress);
        assertEquals(List.of("conversion"), server.actions());
        assertTrue(AdManager.isInstalled(app));
        // The stored record is the package name, a hyphen and the seed value.
        assertEquals(app.getPackageName() + "-" + AdConstants.getSeedValue(app),
                app.getSharedPreferences(AdConstants.prefsName, 0).getString(AdConstants.conversionDataKey, null));
        assertEquals(AdConstants.conversionCompleteAction, shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Once installed, another call returns without starting a report, so the flag stays false.
        AdManager.startConverionTracking(app);
        assertFalse(AdManager.conversionInProgress);
    }

    @Test
    public void conversionIsRetriedAfterTheServerWasUnreachable() throws Exception {
        AdServer gone = new AdServer(0, "[]");
        gone.stop();
        pointAt(gone.url());
        AdManager.start(app);
        AdManager.startConverionTracking(app);
        waitFor(() -> !AdManager.conversionInProgress);
        // An unreachable server records no install and sends no broadcast, so the next call tries
        // again and succeeds.
        assertFalse(AdManager.isInstalled(app));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        serve(null);
        AdManager.startConverionTracking(app);
        waitFor(() -> !AdManager.conversionInProgress);
        assertTrue(AdManager.isInstalled(app));
    }
}
