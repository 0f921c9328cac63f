/*
 * Drives the app under Robolectric through one scripted run: the Info screen, the settings screen
 * its setting button opens, one ad check fired from the SDK's alarm against a local AdServer, and
 * the live wallpaper engine taking a touch. The order matters: the server URL property is set
 * before the SDK can read it, and the alarm is fetched only after the activities have run. Each
 * screen is drawn at 480x800 by save, and each picture goes through write into target/start.
 */
package com.mitania.ganesh;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: hosts the program in Robolectric as Android would, and writes a picture of each
 * screen under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /**
     * Relative to the working directory; start() creates it before anything is written into it.
     */
    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        // The result of mkdirs is ignored; if the folder can't be made, the first write fails with
        // FileNotFoundException.
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        AdServer server = AdServer.fromDataFile(0);
        // AdConstants.init copies this property into serverUrl, so it must be set before that runs
        // or requests go to the default address.
        System.setProperty("adserver.url", server.url());
        System.out.println("start: ad server stand-in at " + server.url());

        // setup() runs create, start and resume; idling the main looper then runs the work they
        // posted, so the picture shows the settled screen.
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(info, "info.png");

        info.findViewById(R.id.setting).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and the activity is built with it by hand; with no click-started
        // activity this is null.
        Intent settingsIntent = shadowOf(app).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(LivewallpaperSettingsActivity.class, settingsIntent).setup().get();
        save(settings, "settings.png");

        // Needs an alarm to be scheduled by this point; otherwise this is null and the next step
        // throws NullPointerException.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        System.out.println("start: the ad SDK set its check alarm; firing it");
        // Stands in for the alarm going off: the intent saved in the alarm's PendingIntent is
        // handed straight to the receiver.
        new MessagesReceiver1373234514().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // The receiver is expected to start the service; its work is run synchronously here by
        // calling doWakefulWork directly with that intent.
        Robolectric.buildService(Service1373234514.class, serviceIntent).create().get().doWakefulWork(serviceIntent);
        System.out.println("start: notifications posted: "
                + shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        server.stop();

        // The wallpaper, with fog shown and sound on; the host gives it a surface and its sounds.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fog_visible", "0").putString("music_mute", "0").commit();
        for (int sound : new int[] {R.raw.bubble, R.raw.bubble2}) {
            // ShadowMediaPlayer needs info for each data source it will be asked to play; here
            // each sound has a duration of 100 ms and no preparation delay, and the URI must match
            // the one the engine builds.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mitania.ganesh/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        WallpaperService.Engine engine = Robolectric.setupService(LivewallpaperService.class).onCreateEngine();
        // Same order the system uses: the engine is created before its surface exists.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // Advances the main looper's clock 2 seconds so the engine's posted frames run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long now = SystemClock.uptimeMillis();
        // Arguments are down time, event time, action, x, y and meta state, so this is a press at
        // (180, 320).
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 180, 320, 0));
        System.out.println("start: touched the wallpaper at (180, 320)");
        // Gives one more 100 ms of frames so the reaction to the touch is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reads the frame captured by the ShadowWallpaperEngine registered in @Config.
        write(ShadowWallpaperEngine.getBitmap(), "wallpaper.png");
        // Tears down in reverse order of setup: surface first, then the engine.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
    }

    /**
     * Measuring with EXACTLY forces a 480x800 size whatever the content wants; without measure and
     * layout the decor view would be zero-sized and draw nothing.
     */
    private void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        write(bitmap, name);
    }

    private void write(Bitmap bitmap, String name) throws Exception {
        try (FileOutputStream stream = new FileOutputStream(new File(out, name))) {
            // PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
            // the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("start: wrote target/start/" + name);
    }
}
