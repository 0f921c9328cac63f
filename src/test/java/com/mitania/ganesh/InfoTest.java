/*
 * Drives the Info activity under Robolectric. The first test checks that setup paints the action
 * bar, the layout and five buttons with colours from R.color and gives the layout a rotate
 * animation. It also checks that setup schedules alarms for both SDK receivers, loads the
 * interstitial and the banner AdView, and that destroy leaves the activity's Timer cancelled. The
 * second test clicks each button and checks the started intent, including the web fallback when no
 * store app resolves, then checks both answers of the rating dialog shown on back. Started
 * activities are popped from the shadow's queue in click order.
 */
package com.mitania.ganesh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.mitania.ganesh";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startColoursTheScreenStartsTheSdkAndTheBanner() throws Exception {
        ActivityController<Info> controller = Robolectric.buildActivity(Info.class).setup();
        Info info = controller.get();
        Set<Integer> colours = new HashSet<>();
        // Collects the value of every R.color field; the assertions only need membership, so any
        // colour of that palette passes.
        for (Field field : R.color.class.getFields()) {
            colours.add(app.getColor(field.getInt(null)));
        }
        // The action bar container is found by its framework id, and its background is read
        // reflectively from mBackground.
        View bar = info.getWindow().getDecorView().findViewById(
                app.getResources().getIdentifier("action_bar_container", "id", "android"));
        assertTrue(colours.contains(((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor()));
        LinearLayout layout = info.findViewById(R.id.info);
        assertTrue(colours.contains(((ColorDrawable) layout.getBackground()).getColor()));
        assertTrue(shadowOf(layout).getAnimations().get(0) instanceof RotateAnimation);
        // The setas button's colour is the reference; the other four buttons must match it
        // exactly.
        int buttons = ((ColorDrawable) info.findViewById(R.id.setas).getBackground()).getColor();
        assertTrue(colours.contains(buttons));
        for (int id : new int[] {R.id.more, R.id.share, R.id.rate, R.id.setting}) {
            assertEquals(buttons, ((ColorDrawable) info.findViewById(id).getBackground()).getColor());
        }

        // AdManager.start: the first check and the repeating check
        Set<String> receivers = new HashSet<>();
        // Takes the receiver class that each scheduled alarm's PendingIntent targets; as a set,
        // duplicates collapse, so exactly these two classes must appear.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(Set.of(MessagesReceiver1373234514.class.getName(), MessageReceiver1373234514.class.getName()), receivers);

        // the interstitial is requested at once; the banner timer's first run reaches the AdView
        // through the main thread
        assertTrue(((InterstitialAd) ReflectionHelpers.getField(info, "interstitialAd")).isLoading());
        // The banner timer's first run reaches this AdView on the main thread, so it must be
        // waited for.
        AdView ad = info.findViewById(R.id.ad);
        // waitFor polls at most 100 times, 50 ms apart, idling each time, and does not fail on
        // timeout; the next line makes the outcome an assertion.
        SdkTestBase.waitFor(ad::isLoading);
        assertTrue(ad.isLoading());
        Timer timer = ReflectionHelpers.getField(info, "timer");
        // After destroy, the Timer must be cancelled, which makes schedule throw
        // IllegalStateException.
        controller.destroy();
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void buttonsStartTheirIntentsAndBackAsksForARating() {
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        ShadowActivity shadow = shadowOf(info);
        // Each click queues an activity start, and getNextStartedActivity returns them oldest
        // first.
        info.findViewById(R.id.setas).performClick();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", intent.getAction());
        assertEquals(new ComponentName(app, LivewallpaperService.class),
                intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        info.findViewById(R.id.more).performClick();
        assertEquals("market://search?q=pub:Mitania", shadow.getNextStartedActivity().getDataString());
        info.findViewById(R.id.share).performClick();
        intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Enjoying this app : " + STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
        info.findViewById(R.id.rate).performClick();
        assertEquals(STORE_PAGE, shadow.getNextStartedActivity().getDataString());
        info.findViewById(R.id.setting).performClick();
        assertEquals(LivewallpaperSettingsActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // no store app: the market link throws and the web search opens instead
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Mitania"));
        // Only the web search URL resolves, to a fake browser. With checkActivities on, starting
        // an unresolved intent such as the market link throws, which makes the activity fall back
        // to the web search.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        info.findViewById(R.id.more).performClick();
        assertEquals(web.getData(), shadow.getNextStartedActivity().getData());
        // Turned off again so the rating link below starts without a resolver.
        shadowOf(app).checkActivities(false);

        // The first back press is answered with Accept: it opens the store entry and the activity
        // stays. The second is answered with Cancel: the dialog closes and the activity finishes.
        info.onBackPressed();
        click(ShadowDialog.getLatestDialog(), "Accept");
        assertEquals("market://search?q=pname:com.mitania.ganesh", shadow.getNextStartedActivity().getDataString());
        assertFalse(info.isFinishing());
        info.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "Cancel");
        assertFalse(dialog.isShowing());
        assertTrue(info.isFinishing());
    }

    private static void click(Dialog dialog, String word) {
        ArrayList<View> views = new ArrayList<>();
        // Takes the first view whose text matches; throws IndexOutOfBoundsException if the dialog
        // has none.
        dialog.getWindow().getDecorView().findViewsWithText(views, word, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }
}
