package com.mitania.ganesh;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The ad server stand-in and the host's part (looper, services) shared by the SDK's tests. */
abstract class SdkTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    AdServer server;
    Boolean told;
    final CheckAdStatusListener listener = served -> told = served;

    @Before
    public void resetSdk() throws Exception {
        // The SDK's statics outlive the test's application; a real process starts with them empty.
        Field foreground = Foreground.class.getDeclaredField("instance");
        foreground.setAccessible(true);
        foreground.set(null, null);
        AdManager.listener = null;
        AdManager.conversionInProgress = false;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Serves the data file (json null) or the given ads, and points the SDK at it. */
    AdServer serve(String json) throws Exception {
        stopServer();
        server = json == null ? AdServer.fromDataFile(0) : new AdServer(0, json);
        pointAt(server.url());
        return server;
    }

    static void pointAt(String url) {
        System.setProperty("adserver.url", url);
        AdConstants.init();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers pending broadcasts, then runs the message service they started, if any. */
    void runStartedService() {
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            Robolectric.buildService(Service1373234514.class, started).get().doWakefulWork(started);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
