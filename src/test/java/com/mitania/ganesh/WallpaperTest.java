/*
 * Runs the LivewallpaperService engine under Robolectric, with ShadowWallpaperEngine giving it a
 * bitmap surface and native graphics drawing real pixels. start writes preferences, registers both
 * bubble sounds with ShadowMediaPlayer, creates the engine and its surface, and then advances the
 * main looper by one second so that frames run. Each test then moves the clock on in small steps.
 * Tests read the engine's private sprite lists, bitmaps and player reflectively and count colours
 * in the newest surface bitmap. They check the drawn layers and fog, drawing going on after a
 * failing frame and on a new surface, bubble bursting with sound, and sprites wrapping at the
 * edges.
 */
package com.mitania.ganesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.mitania.bubble.Bubble;
import com.mitania.flower.Rain;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * The order matters: the wrap test treats the first two lists as falling and the rest as
     * rising.
     */
    private static final String[] LISTS =
            {"leafList", "bubbleList", "leavesList", "leavesAnotherList", "firefliesList", "rainList"};

    @Test
    public void frameLoopDrawsEveryLayerAndFogWhenVisible() throws Exception {
        WallpaperService.Engine engine = start();
        for (String name : LISTS) {
            List<?> list = list(engine, name);
            assertFalse(name, list.isEmpty());
            // Clouds are half transparent; the other sprites leave their own colour.
            boolean drawn = name.equals("firefliesList");
            for (Object sprite : list) {
                Bitmap b = ((Rain) sprite).getBitmap();
                // count needs an exact alpha match, so a centre pixel counts only when it was
                // drawn unblended; one hit per list is enough.
                drawn |= count(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) > 0;
            }
            assertTrue(name, drawn);
        }
        int background = ((Bitmap) field(engine, "currentBackgroundBitmap")).getPixel(0, 0);
        // The rainbow's red over the background; blending may round a channel either way.
        Bitmap rainbow = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Blending the translucent red over a 1x1 bitmap of the background predicts the drawn
        // colour, which is matched with a tolerance of 2 per channel.
        rainbow.eraseColor(background);
        new Canvas(rainbow).drawColor(Color.argb(200, 244, 67, 54));
        Bitmap foreground = (Bitmap) field(engine, "currentForegroundBitmap");
        assertTrue(count(background) > 0);
        assertTrue(count(rainbow.getPixel(0, 0), 2) > 0);
        assertTrue(count(foreground.getPixel(60, 80)) > 0);

        // Fog lies over the whole canvas, so no pixel keeps the bare background colour.
        setPrefs("fog_visible", "0");
        // Each idle of 20 ms runs the frames due in that time.
        idle(20);
        assertEquals(0, count(background));
    }

    @Test
    public void framesGoOnAfterOneFailsAndOnANewSurface() throws Exception {
        // "9" has no fog image, so drawing the fog throws on every frame.
        WallpaperService.Engine engine = start("fog_visible", "0", "fog_background", "9");
        // The first leaf's y must change within 100 ms, which shows frames keep running although
        // each one throws while drawing the fog.
        Rain leaf = list(engine, "leafList").get(0);
        float y = leaf.getY();
        idle(100);
        assertNotEquals(y, leaf.getY(), 0);

        // The new surface gets the fog again, and every layer under it is drawn.
        setPrefs("fog_background", "0");
        // The shadow caches one holder per engine, so destroying and recreating the surface reuses
        // the same bitmap.
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onSurfaceDestroyed(holder);
        engine.onSurfaceCreated(holder);
        int background = ((Bitmap) field(engine, "currentBackgroundBitmap")).getPixel(0, 0);
        // The bitmap is filled with the background colour first, so any pixel the fog misses would
        // be counted.
        ShadowWallpaperEngine.getBitmap().eraseColor(background);
        idle(20);
        assertEquals(0, count(background));
    }

    @Test
    public void touchBurstsBubbleWhichLeavesAndSoundsOnlyWhenNotMuted() throws Exception {
        WallpaperService.Engine engine = start("leaf_moving_direction", "0");
        List<?> bubbles = list(engine, "bubbleList");
        // Read reflectively so that the test can check whether a touch played a sound.
        MediaPlayer player = (MediaPlayer) field(engine, "mediaPlayer1");
        // The red left half of bubble_broken_80_1, always inside the canvas's width.
        int broken = Color.rgb(239, 83, 80);
        // No broken bubble is drawn before the first touch.
        assertEquals(0, count(broken));

        // music_mute is "1" by default.
        Bubble hit = touch(engine, (Bubble) bubbles.get(0));
        // A touch can flag overlapping bubbles too, so only the unflagged bubbles must stay in the
        // list.
        List<Object> others = new ArrayList<>();
        for (Object b : bubbles) {
            if (!((Bubble) b).isTouched()) {
                others.add(b);
            }
        }
        idle(20);
        assertFalse(bubbles.contains(hit));
        assertTrue(bubbles.containsAll(others));
        assertTrue(count(broken) > 0);
        // Muted by default, so the burst plays nothing.
        assertFalse(player.isPlaying());

        // A few frames: bubbles touched along with the first one leave, the rest take the flag.
        setPrefs("music_mute", "0");
        // The 100 ms lets the earlier flagged bubbles leave, so bubbles.get(0) is now one that is
        // not yet touched.
        idle(100);
        touch(engine, (Bubble) bubbles.get(0));
        idle(20);
        assertTrue(player.isPlaying());
    }

    @Test
    public void spritesMoveByTheirDirectionAndComeBackAtTheOtherEdge() throws Exception {
        // Leaf and Bubble fall, the rest rise; the counts let every sprite move.
        WallpaperService.Engine engine = start("leaf_moving_direction", "0", "leaves_moving_direction", "1",
                "leaf_number", "101", "leaves_number", "101");
        // Index 0 records a wrap of a falling sprite and index 1 of a rising one; both must happen
        // within 200 frames.
        boolean[] wrapped = new boolean[2];
        for (int frame = 0; frame < 200; frame++) {
            // Snapshots each list and every y before each 20 ms step, so that moves are compared
            // per sprite object.
            List<List<Rain>> before = new ArrayList<>();
            List<float[]> ys = new ArrayList<>();
            for (String name : LISTS) {
                List<Rain> sprites = new ArrayList<>(list(engine, name));
                float[] y = new float[sprites.size()];
                for (int i = 0; i < y.length; i++) {
                    y[i] = sprites.get(i).getY();
                }
                before.add(sprites);
                ys.add(y);
            }
            idle(20);
            for (int l = 0; l < LISTS.length; l++) {
                boolean down = l < 2;
                List<Rain> sprites = before.get(l);
                // The same sprite objects must still be listed, so a wrap moves a sprite and does
                // not replace it.
                assertTrue(LISTS[l], list(engine, LISTS[l]).containsAll(sprites));
                for (int i = 0; i < sprites.size(); i++) {
                    float old = ys.get(l)[i], y = sprites.get(i).getY();
                    // A falling sprite at y 635 that is next at -12 passes as a wrap, because 635
                    // is above HEIGHT minus 10 and -12 is below 0.
                    if (down ? y > old : y < old) {
                        continue;
                    }
                    // Otherwise it left at one edge and is back at the other.
                    assertTrue(LISTS[l] + " " + old + " -> " + y, down
                            ? old > ShadowWallpaperEngine.HEIGHT - 10 && y < 0
                            : old < 0 && y >= ShadowWallpaperEngine.HEIGHT);
                    wrapped[down ? 0 : 1] = true;
                }
            }
        }
        assertTrue(wrapped[0] && wrapped[1]);
    }

    private static WallpaperService.Engine start(String... prefs) {
        setPrefs(prefs);
        // Each raw sound is registered with a duration of 10000 ms and no preparation delay, so
        // the shadow player can prepare and play it.
        for (int raw : new int[] {R.raw.bubble, R.raw.bubble2}) {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://com.mitania.ganesh/" + raw),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        LivewallpaperService service = Robolectric.setupService(LivewallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // onCreate comes before onSurfaceCreated, and the following second of looper time builds
        // the sprites and runs the first frames.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        idle(1000);
        return engine;
    }

    private static void setPrefs(String... keyValues) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Reads key and value pairs; an odd count throws on the missing value. commit stores them
        // at once.
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
    }

    private static void idle(long millis) {
        // Advances the looper's clock and runs every posted frame that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touches one pixel right of the centre: onDown skips a sprite whose centre x is the touch x. */
    private static Bubble touch(WallpaperService.Engine engine, Bubble bubble) {
        // For a bubble at x 100 with a width of 80, the touch lands at 141.
        float x = bubble.getX() + bubble.getBitmap().getWidth() / 2f + 1;
        float y = bubble.getY() + bubble.getBitmap().getHeight() / 2f;
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Fails the test if the engine did not flag the bubble.
        assertTrue(bubble.isTouched());
        return bubble;
    }

    private static int count(int colour) {
        return count(colour, 0);
    }

    /** Pixels of the picture within near of colour in every channel. */
    private static int count(int colour, int near) {
        // Always reads the bitmap of the engine that last asked for a holder.
        Bitmap shot = ShadowWallpaperEngine.getBitmap();
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        int n = 0;
        for (int p : pixels) {
            // Alpha must match exactly, while each colour channel may differ by up to near; with
            // near 2, a red of 242 still matches 244.
            if (Color.alpha(p) == Color.alpha(colour) && Math.abs(Color.red(p) - Color.red(colour)) <= near
                    && Math.abs(Color.green(p) - Color.green(colour)) <= near
                    && Math.abs(Color.blue(p) - Color.blue(colour)) <= near) {
                n++;
            }
        }
        return n;
    }

    private static Object field(Object engine, String name) throws Exception {
        // getDeclaredField looks only at the engine's own class, so fields declared in a
        // superclass are not found.
        Field f = engine.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(engine);
    }

    @SuppressWarnings("unchecked")
    private static List<Rain> list(Object engine, String name) throws Exception {
        // The cast is unchecked, and an element is only cast to Rain when it is used.
        return (List<Rain>) field(engine, name);
    }
}
