/*
 * Tests AdLink through AdManager. The ad-link request goes out at once, but nothing opens until
 * its answer is handled on the main looper. A served link starts AdService with ACTION_SHOW and
 * opens AdActivity with the same URL. With no ad or no server, the listener hears false and
 * nothing is started.
 */
package com.mitania.ganesh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdLinkTest extends SdkTestBase {
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The task's background work runs at once; its result still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void openAskedBeforeTheAnswerOpensTheLink() throws Exception {
        serve(null);
        AdManager.openAdLink(activity);
        // The inline executor sends the request at once, yet the result waits for idle.
        assertEquals("adlink", server.requests.get(0).get("action"));
        assertNull(shadowOf(app).getNextStartedActivity());
        idle();

        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(AdService.class.getName(), show.getComponent().getClassName());
        assertEquals(AdConstants.ACTION_SHOW, show.getStringExtra(AdConstants.EXTRA_ACTION));
        assertTrue(show.getStringExtra(AdConstants.EXTRA_URL).endsWith("/page/link"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(show.getStringExtra(AdConstants.EXTRA_URL), opened.getStringExtra("url"));

        // Running AdService reports a "show" carrying the same URL as its second request.
        Robolectric.buildService(AdService.class, show).get().onHandleIntent(show);
        assertEquals("show", server.requests.get(1).get("action"));
        assertEquals(show.getStringExtra(AdConstants.EXTRA_URL), server.requests.get(1).get("url"));
    }

    @Test
    public void listenerIsToldAndNothingOpensWithoutAnAd() throws Exception {
        AdServer gone = new AdServer(0, "[]");
        gone.stop();
        // Each row pairs a server answer or URL with the expected outcome: the default ad is
        // served, an empty list fails, and a stopped server fails.
        String[][] cases = { { null, "true" }, { "[]", "false" }, { gone.url(), "false" } };
        for (String[] c : cases) {
            // Rows holding a URL point the SDK at that server; other rows set the answer to serve.
            if (c[0] != null && c[0].startsWith("http")) {
                pointAt(c[0]);
            } else {
                serve(c[0]);
            }
            told = null;
            AdManager.openAdLink(activity, listener);
            idle();
            assertEquals(c[0], Boolean.valueOf(c[1]), told);
            // An activity and a service are both started exactly when the listener heard true.
            assertEquals(c[0], told, shadowOf(app).getNextStartedActivity() != null);
            assertEquals(c[0], told, shadowOf(app).getNextStartedService() != null);
        }
    }

    @Test
    public void loadAsksAgainOnlyAfterAFailure() throws Exception {
        serve("[]");
        AdLink link = AdManager.createAdLink(activity, listener);
        link.load();
        assertEquals(1, server.requests.size());
        idle();
        assertEquals(false, told);
        // After the failure reaches the listener, a second load asks the server again.
        link.load();
        assertEquals(2, server.requests.size());
    }
}
