/*
 * Checks the live wallpaper settings screen under Robolectric. One test opens it through Info's
 * setting button, picks an item in a list dialog, and checks that the value is stored in the
 * default preferences and appears in a running LivewallpaperService engine's field. The other test
 * checks that each image preference's dialog shows its pictures, labels, scaling and the stored
 * choice checked. open clicks a preference's row, and each test reads the newest AlertDialog as
 * the one it opened.
 */
package com.mitania.ganesh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LivewallpaperSettingsActivityTest {

    @Test
    public void choiceFromInfoSettingsReachesTheRunningEngine() {
        // The engine is created before the change, so the value can only reach it by a preference
        // change while it runs.
        WallpaperService.Engine engine = Robolectric.setupService(LivewallpaperService.class).onCreateEngine();
        engine.onCreate(null);
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        info.findViewById(R.id.setting).performClick();
        LivewallpaperSettingsActivity settings = Robolectric.buildActivity(LivewallpaperSettingsActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();

        AlertDialog dialog = open(settings, "fog_background");
        // Clicking row 1 both closes the dialog and stores the string "1".
        shadowOf(dialog).clickOnItem(1);
        assertFalse(dialog.isShowing());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(settings).getString("fog_background", null));
        assertEquals("1", ReflectionHelpers.getField(engine, "fog_background"));
    }

    @Test
    public void imageKeysListTheirPicturesWithTheStoredChoiceChecked() {
        // commit writes at once, before the activity reads the stored choice.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("paper_foreground", "2").commit();
        LivewallpaperSettingsActivity settings = Robolectric.setupActivity(LivewallpaperSettingsActivity.class);
        // key, label, pictures, checked row; only "bg" and "fog" rows are stretched
        Object[][] lists = {{"paper_background", "bg", 3, 0}, {"paper_foreground", "fg", 3, 2}, {"fog_background", "fog", 2, 0}};
        for (Object[] list : lists) {
            AlertDialog dialog = open(settings, (String) list[0]);
            Adapter adapter = shadowOf(dialog).getAdapter();
            assertEquals(list[2], adapter.getCount());
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, dialog.getListView());
                ImageView image = row.findViewById(R.id.image1);
                CheckedTextView label = row.findViewById(R.id.check);
                assertNotNull(image.getDrawable());
                assertEquals(!"fg".equals(list[1]), image.getScaleType() == ImageView.ScaleType.FIT_XY);
                assertEquals(list[1] + String.valueOf(i + 1), label.getText().toString());
                // list[3] is a boxed Integer, so equals(i) holds only on the checked row.
                assertEquals(list[3].equals(i), label.isChecked());
            }
            dialog.dismiss();
        }
    }

    // clicks the preference's row in the screen's list, as a user does
    private static AlertDialog open(LivewallpaperSettingsActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the Preference object. If no row matches, the
            // newest AlertDialog is still returned, and it may be an older one.
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                shadowOf(list).performItemClick(i);
            }
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
