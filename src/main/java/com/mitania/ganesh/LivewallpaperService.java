/*
 * Runs an animated live wallpaper in which the service hands the system one engine, and that
 * engine does all the work. The engine loads sprite bitmaps, sounds and preference values in
 * onCreate. It reads the canvas size and decodes the background, rainbow, foreground and fog
 * images in onSurfaceCreated, then starts a frame loop: a Handler posts DRAW_MSG to itself every
 * interval milliseconds. Each frame, drawPaper may add new sprite objects to capped lists and then
 * paints the layers back to front. Touches reach onDown through a GestureDetector and mark nearby
 * sprites, preference changes rewrite the shared fields in place, and surface destruction stops
 * the loop and recycles the surface's images.
 */
package com.mitania.ganesh;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.mitania.bubble.Bubble;
import com.mitania.bubble.FireFlies;
import com.mitania.bubble.Leaf;
import com.mitania.flower.Leaves;
import com.mitania.flower.LeavesAnother;
import com.mitania.flower.Rain;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Creates the wallpaper engine on request and keeps a reference to the most recent one until the
 * service itself is destroyed.
 */
public class LivewallpaperService extends WallpaperService
{

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Overwritten by every onCreateEngine call, so it only ever refers to the last engine handed
     * out.
     */
    private WallpaperEngine myEngine;

    @Override
    public Engine onCreateEngine()
    {
        System.out.println("Service: onCreateEngine");
        myEngine = new WallpaperEngine();
        return myEngine;
    }

    @Override
    public void onDestroy()
    {
        // Clearing the field drops the service's own hold on the engine; the framework manages the
        // engine's lifetime separately.
        myEngine = null;

        super.onDestroy();
    }


    /**
     * Owns every piece of wallpaper state: sprite lists, decoded bitmaps, preference values and
     * the frame loop. Its lifecycle callbacks, the Handler, the touch callbacks and the preference
     * listener all read and write these fields, so the code relies on the callbacks running on one
     * thread.
     */
    private class WallpaperEngine extends Engine implements OnGestureListener, OnSharedPreferenceChangeListener
    {


        /**
         * Picks random bitmap variants when new sprites are spawned in drawPaper.
         */
        private Random rand;
        /**
         * Direction passed to handleFalling of Leaf and Bubble sprites; true when the preference
         * leaf_moving_direction is "0".
         */
        private boolean fallingDown;

        private SharedPreferences pref;
        /**
         * Delay in milliseconds between frames, read from leaf_falling_speed and passed to
         * sendEmptyMessageDelayed, so a larger value gives a slower animation.
         */
        private int interval;
        /**
         * Caps how many Leaf and Bubble items are updated and drawn per frame; the cloud cap is
         * three times this value and the rain cap four times.
         */
        private int amount;
        /**
         * "0" makes each new cloud, leaf or bubble take a random bitmap variant; a digit picks one
         * fixed variant; any other value keeps the default bitmap set before the checks.
         */
        private String colorFlag;
        private String backgroundFlag;

        /**
         * Set in onSurfaceCreated from the locked canvas and passed to every sprite constructor
         * and bitmap decode; both are 0 until then.
         */
        private int heightOfCanvas;
        private int widthOfCanvas;

        private MediaPlayer mediaPlayer;
        private MediaPlayer mediaPlayer1;

        private ArrayList<Leaf> leafList;

        private ArrayList<Bubble> bubbleList;

        private Bitmap bitmap1;
        private Bitmap bitmap2;
        private Bitmap bitmap3;
        private Bitmap bitmap4;

        private Bitmap mybitmap1;
        private Bitmap mybitmap2;


        /**
         * Selected background image, scaled to cover the canvas with a 10% margin and replaced
         * whenever paper_background changes.
         */
        private Bitmap currentBackgroundBitmap;

        /**
         * Last xOffset reported by onOffsetsChanged.
         */
        private float mOffset;
        /**
         * bgX is the horizontal draw position of the background, rainbow and fog layers, taken
         * from the pixel offset. bgY is the fog scroll position: drawFogBackground decrements it
         * every frame, and onOffsetsChanged overwrites it.
         */
        private float bgX = 0, bgY = 0;
        private Paint paint;

        private GestureDetector detector;

        /**
         * Coordinates of the last onDown, or -1 before any touch; every frame passes them to
         * handleTouched of sprites that are marked as touched.
         */
        private float touchX;
        private float touchY;


        /**
         * Counts chances to re-tint the foreground; a new colour is only chosen on even ticks.
         */
        private int colorTick = 0;

        private ArrayList<Leaves> leavesList;
        private ArrayList<LeavesAnother> leavesAnotherList;
        /**
         * Per-frame cap for the Leaves and LeavesAnother lists, from leaves_number.
         */
        private int leavesamount;
        private String leavescolorFlag;
        /**
         * Direction flag shared by Leaves, LeavesAnother, FireFlies and Rain; true when
         * leaves_moving_direction is "0".
         */
        private boolean fallingDown1;

        /**
         * Drawable ids collected by reflection: initializeBackgroundIds fills backgroundIds with
         * "backgroundimg" ids, initializeForegroundIds fills foregroundIds with "foreground" ids,
         * and initializeFogIds fills fogIds with "fog" ids. A preference index selects an entry by
         * its position in the array.
         */
        int[] backgroundIds;
        int[] foregroundIds;
        private int[] fogIds;

        private Bitmap currentForegroundBitmap;
        private Bitmap currentFogBackgroundBitmap;

        /**
         * Created with the no-argument constructor, so it is bound to the Looper of the thread
         * that builds the engine. Each DRAW_MSG draws one frame, and drawPaper posts the next one,
         * so the loop ends only when a frame fails before its canvas is locked.
         */
        private Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case DRAW_MSG:
                        try
                        {
                            drawPaper();
                        }
                        catch (Exception e)
                        {
                            // Any exception thrown out of drawPaper is logged here so it does not
                            // reach the Looper.
                            Log.d("Drawmsg", "" + e);
                        }

                        break;

                }
            }
        };
        /**
         * Frame counter. It starts at -1 so the first frame sees 0 and spawns at once, and new
         * objects are spawned on multiples of 10.
         */
        private int count;

        /**
         * FireFlies objects drawn with drawCloud from the cloud bitmaps below.
         */
        private ArrayList<FireFlies> firefliesList;

        /**
         * Seven slots filled from three cloud resources, so some slots decode the same image; the
         * random pick in drawPaper chooses among all seven.
         */
        private Bitmap fireflies1, fireflies2, fireflies4, fireflies3, fireflies5, fireflies6, fireflies7;

        private Bitmap leavesbitmap1;
        private Bitmap leavesbitmap2;
        private Bitmap leavesbitmap3;
        private Bitmap leavesbitmap4;
        private Bitmap leavesbitmap5;
        private Bitmap leavesbitmap6;

        private Bitmap bitmap11;
        private Bitmap bitmap21;
        private Bitmap bitmap31;
        private Bitmap bitmap41;

        private Bitmap mybitmap11;
        private Bitmap mybitmap21;

        /**
         * Index string used to select the fog image from fogIds.
         */
        private String fog_background;
        /**
         * True when fog_visible is "0"; it decides whether drawPaper paints the fog layer last.
         */
        private boolean fogvisible;
        /**
         * True when music_mute is "0"; passed to Leaf and Bubble constructors and to their
         * drawLeaf calls.
         */
        private boolean music_mutevisible;

        /**
         * Display size in pixels, refreshed in the constructor and in updateFogBackgroundForIndex.
         */
        private Point screenSize = new Point();
        /**
         * Cycles 0 to 9 in drawForeground. A tint pick happens when a call starts at 0 and again
         * when the counter reaches 10.
         */
        private int frameCount = 0;

        private String foregroundFlag;
        /**
         * Current multiply colour for the foreground tint, kept between frames; it is 0 until the
         * first pick.
         */
        int color = 0;
        Random random = new Random();

        /**
         * Read from preferences again on every drawForeground call; the value 1 turns tinting on.
         */
        private int visible_number;

        /**
         * Display size from DisplayMetrics, used only to centre the foreground image.
         */
        private int mDisplayWidth;
        private int mDisplayHeight;

        /**
         * One of these two images is drawn at a random point on every frame.
         */
        private Bitmap mystar, myobject;

        private ArrayList<Rain> rainList;
        private Bitmap rainbow;

        private Bitmap rainbitmap1;
        private Bitmap rainbitmap2;
        private Bitmap rainbitmap3;
        private Bitmap rainbitmap4;

        private Bitmap currentRainbowBackgroundBitmap;

        /**
         * Canvas locked for the frame being drawn. drawFogBackground reads the canvas size from
         * this field rather than from its parameter.
         */
        private Canvas canvas;


        /**
         * Reads the display size in two ways: DisplayMetrics feeds the foreground centring fields,
         * and Display width and height feed screenSize.
         */
        WallpaperEngine()
        {
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            this.mDisplayWidth = displayMetrics.widthPixels;
            this.mDisplayHeight = displayMetrics.heightPixels;

            Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }

        /**
         * Only message code that the handler acts on.
         */
        private static final int DRAW_MSG = 0;

        /**
         * A sprite list stops growing once it holds 101 items. Items leave a list only when a Leaf
         * or Bubble is touched, or when a colour preference change empties a whole list.
         */
        private static final int MAX_SIZE = 101;

        /**
         * Loads sounds and sprite bitmaps, creates the empty sprite lists and reads every
         * preference before a surface exists; no drawing starts until onSurfaceCreated.
         */
        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {

            super.onCreate(surfaceHolder);

            System.out.println("Engine: onCreate");


            // Two separate players, one given to each Leaf and one to each Bubble.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bubble);
            mediaPlayer1 = MediaPlayer.create(getApplicationContext(), R.raw.bubble2);
            leafList = new ArrayList<Leaf>();
            bubbleList = new ArrayList<>();
            leavesList = new ArrayList<Leaves>();
            leavesAnotherList = new ArrayList<LeavesAnother>();

            firefliesList = new ArrayList<FireFlies>();

            rainList = new ArrayList<Rain>();


            bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_80_1);
            bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_80_2);
            bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_80_3);

            rainbitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.drop01);
            rainbitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.drop02);
            rainbitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.drop03);
            rainbitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.drop04);

            bitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_80_4);

            mybitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_broken_80_1);
            mybitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_broken_80_2);

            bitmap11 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_60_1);
            bitmap21 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_60_2);
            bitmap31 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_60_3);
            bitmap41 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_60_4);

            mybitmap11 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_broken_60_1);
            mybitmap21 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_broken_60_2);

            mystar = BitmapFactory.decodeResource(getResources(), R.drawable.star);
            myobject = BitmapFactory.decodeResource(getResources(), R.drawable.object1);

            leavesbitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.leaves_12);
            leavesbitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.leaves_18);
            leavesbitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.leaves_14);

            leavesbitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.leaves_22);
            leavesbitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.leaves_20);
            leavesbitmap6 = BitmapFactory.decodeResource(getResources(), R.drawable.leaves_16);

            fireflies1 = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_1);
            fireflies2 = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_2);
            fireflies3 = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_3);
            fireflies4 = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_1);
            fireflies5 = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_2);
            fireflies6 = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_3);
            fireflies7 = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_2);

            // widthOfCanvas and heightOfCanvas are still 0 here, because onSurfaceCreated has not
            // run yet.
            rainbow = decodeBitmapFromResource(Config.ARGB_8888, getResources(), R.drawable.rainbow, widthOfCanvas, heightOfCanvas);

            paint = new Paint();
            paint.setAntiAlias(true);

            // Set to -1 so that the first increment in drawPaper gives 0 and the first frame
            // spawns sprites.
            count = -1;
            rand = new Random();
            // The engine itself is the gesture listener; onTouchEvent feeds motion events to this
            // detector, which calls onDown.
            detector = new GestureDetector(this);

            // Negative coordinates mark that no touch has happened yet.
            touchX = -1;
            touchY = -1;

            pref = PreferenceManager.getDefaultSharedPreferences(LivewallpaperService.this);
            // Registering here keeps the fields current through onSharedPreferenceChanged;
            // onDestroy unregisters the listener.
            pref.registerOnSharedPreferenceChangeListener(this);
            String speedStr = pref.getString("leaf_falling_speed", "20");

            String amountStr = pref.getString("leaf_number", "20");

            // Integer.parseInt throws NumberFormatException on a non-numeric string, and that
            // failure would end onCreate.
            interval = Integer.parseInt(speedStr);
            amount = Integer.parseInt(amountStr);

            colorFlag = pref.getString("leaf_color", "0");

            backgroundFlag = pref.getString("paper_background", "0");
            foregroundFlag = pref.getString("paper_foreground", "0");

            // With the default "1", fallingDown starts false; only the stored value "0" sets it
            // true.
            if (pref.getString("leaf_moving_direction", "1").equals("0"))
            {
                fallingDown = true;
            }
            else
            {
                fallingDown = false;
            }
            String leavesamountStr = pref.getString("leaves_number", "25");

            leavesamount = Integer.parseInt(leavesamountStr);
            leavescolorFlag = pref.getString("leaves_color", "0");
            String leavesdirectionFlag = pref.getString("leaves_moving_direction", "0");

            fog_background = pref.getString("fog_background", "0");


            // Both defaults are "1", so fog and music_mutevisible start off unless the stored
            // value is "0".
            String visiblefogFlag = pref.getString("fog_visible", "1");

            String music_mute = pref.getString("music_mute", "1");

            if (visiblefogFlag.equals("0"))
            {
                fogvisible = true;
            }
            else
            {
                fogvisible = false;
            }
            if (music_mute.equals("0"))
            {
                music_mutevisible = true;
            }
            else
            {
                music_mutevisible = false;
            }

            if (leavesdirectionFlag.equals("0"))
            {
                fallingDown1 = true;

            }
            else
            {
                fallingDown1 = false;
            }

            // Without this call the engine would receive no touch events, and onDown would never
            // mark sprites.
            setTouchEventsEnabled(true);

        }


        /**
         * Decodes in two passes. The first pass reads only outWidth and outHeight without
         * allocating pixels. The second decodes with the sample size from calculateInSampleSize
         * and the requested pixel config. Because the sample size is a whole-number reduction, the
         * result is usually larger than the requested size, and the callers then scale it
         * themselves.
         */
        public Bitmap decodeBitmapFromResource(Config config, Resources res,
                                               int resId, int reqWidth, int reqHeight)
        {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only mode makes this decode return no bitmap and fill only the size fields of
            // options.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            // Must be set before the real decode, since it fixes the pixel format of the returned
            // bitmap.
            options.inPreferredConfig = config;
            return BitmapFactory.decodeResource(res, resId, options);
        }

        /**
         * Returns 1 when the image fits inside the requested size. Otherwise it returns the
         * smaller of the rounded height and width ratios, so the tighter axis is not shrunk below
         * the request. For example, a 3000×4000 image (outWidth 3000, outHeight 4000) requested at
         * 720×1280 gives a heightRatio of round(3.125)=3 and a widthRatio of round(4.17)=4, so the
         * result is 3.
         */
        private int calculateInSampleSize(
                BitmapFactory.Options options, int reqWidth, int reqHeight)
        {

            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            // The check only needs one axis over the limit. For a 2000-wide, 1000-high image
            // against 720×1280, the ratios are round(0.78)=1 and round(2.78)=3, so the result is
            // still 1.
            if (height > reqHeight || width > reqWidth)
            {

                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
            return inSampleSize;
        }

        /**
         * Removing pending DRAW_MSG messages ends the frame loop before the engine goes away, and
         * the preference listener registered in onCreate is removed. The sprite bitmaps and the
         * players from onCreate are released here, as a new surface draws with them again.
         */
        @Override
        public void onDestroy()
        {
            System.out.println("Engine: onDestroy");
            mHandler.removeMessages(DRAW_MSG);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LivewallpaperService.this);
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            if (bitmap1 != null)
            {
                bitmap1.recycle();
                bitmap1 = null;
            }

            if (mybitmap1 != null)
            {
                mybitmap1.recycle();
                mybitmap1 = null;
            }
            if (mybitmap2 != null)
            {
                mybitmap2.recycle();
                mybitmap2 = null;
            }
            if (bitmap2 != null)
            {
                bitmap2.recycle();
                bitmap2 = null;
            }
            if (bitmap3 != null)
            {
                bitmap3.recycle();
                bitmap3 = null;
            }
            if (rainbitmap1 != null)
            {
                rainbitmap1.recycle();
                rainbitmap1 = null;
            }
            if (rainbitmap2 != null)
            {
                rainbitmap2.recycle();
                rainbitmap2 = null;
            }
            if (rainbitmap3 != null)
            {
                rainbitmap3.recycle();
                rainbitmap3 = null;
            }
            if (rainbitmap4 != null)
            {
                rainbitmap4.recycle();
                rainbitmap4 = null;
            }
            if (bitmap4 != null)
            {
                bitmap4.recycle();
                bitmap4 = null;
            }
            if (bitmap11 != null)
            {
                bitmap11.recycle();
                bitmap11 = null;
            }
            if (mybitmap11 != null)
            {
                mybitmap11.recycle();
                mybitmap11 = null;
            }
            if (mybitmap21 != null)
            {
                mybitmap21.recycle();
                mybitmap21 = null;
            }

            if (bitmap21 != null)
            {
                bitmap21.recycle();
                bitmap21 = null;
            }
            if (bitmap31 != null)
            {
                bitmap31.recycle();
                bitmap31 = null;
            }
            if (bitmap41 != null)
            {
                bitmap41.recycle();
                bitmap41 = null;
            }
            if (leavesbitmap1 != null)
            {
                leavesbitmap1.recycle();
                leavesbitmap1 = null;
            }
            if (leavesbitmap2 != null)
            {
                leavesbitmap2.recycle();
                leavesbitmap2 = null;
            }
            if (leavesbitmap3 != null)
            {
                leavesbitmap3.recycle();
                leavesbitmap3 = null;
            }
            if (leavesbitmap4 != null)
            {
                leavesbitmap4.recycle();
                leavesbitmap4 = null;
            }
            if (leavesbitmap5 != null)
            {
                leavesbitmap5.recycle();
                leavesbitmap5 = null;
            }
            if (leavesbitmap6 != null)
            {
                leavesbitmap6.recycle();
                leavesbitmap6 = null;
            }

            if (fireflies1 != null)
            {
                fireflies1.recycle();
                fireflies1 = null;
            }
            if (fireflies2 != null)
            {
                fireflies2.recycle();
                fireflies2 = null;
            }
            if (fireflies3 != null)
            {
                fireflies3.recycle();
                fireflies3 = null;
            }

            if (fireflies4 != null)
            {
                fireflies4.recycle();
                fireflies4 = null;
            }

            if (fireflies5 != null)
            {
                fireflies5.recycle();
                fireflies5 = null;
            }
            if (fireflies6 != null)
            {
                fireflies6.recycle();
                fireflies6 = null;
            }
            if (fireflies7 != null)
            {
                fireflies7.recycle();
                fireflies7 = null;
            }
            if (mystar != null)
            {
                mystar.recycle();
                mystar = null;
            }
            if (mediaPlayer != null)
            {
                mediaPlayer.release();
            }
            if (mediaPlayer1 != null)
            {
                mediaPlayer1.release();
            }
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height)
        {

            super.onSurfaceChanged(holder, format, width, height);
        }

        /**
         * Locks the canvas only to learn its size, then posts it unchanged. The background, fog
         * and foreground images are decoded after the size is known because their scaling depends
         * on it. The first DRAW_MSG is sent last, so the first frame already has its bitmaps.
         */
        @Override
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            super.onSurfaceCreated(holder);
            System.out.println("Engine: onSurfaceCreate");
            Canvas canvas = holder.lockCanvas();
            heightOfCanvas = canvas.getHeight();
            widthOfCanvas = canvas.getWidth();
            System.out.println("Width = " + widthOfCanvas + ", Height = " + heightOfCanvas);
            // The background and rainbow decode is not inside a try, so an exception here escapes
            // onSurfaceCreated before the loop starts.
            updateBackgroundForIndex(backgroundFlag);
            updateFogBackgroundForIndex(fog_background);

            try
            {
                // A foreground failure is only logged, so the frame loop still starts.
                updateForegroundForIndex(foregroundFlag);
            }
            catch (Exception e)
            {
                Log.d("one", "" + e);
            }


            holder.unlockCanvasAndPost(canvas);

            // Sends the first frame at once; each later frame is scheduled by drawPaper.
            mHandler.sendEmptyMessage(DRAW_MSG);
        }

        /**
         * Collects, by reflection, every static int field of R.drawable whose name starts with
         * "fog". Java does not specify the order of Class.getFields, so the link between a
         * preference index and an image depends on the order the runtime returns.
         */
        public void initializeFogIds()
        {
            Field[] f = R.drawable.class.getFields();
            List<Integer> ids = new ArrayList<Integer>();
            for (Field field : f)
            {
                if (field.getName().startsWith("fog"))
                {
                    try
                    {
                        // getInt(null) reads a static field. A field that cannot be read is
                        // skipped, which shifts the positions of the ids after it.
                        ids.add(field.getInt(null));
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            fogIds = new int[ids.size()];
            for (int i = 0; i < ids.size(); ++i)
            {
                fogIds[i] = ids.get(i);
            }
        }

        /**
         * Rebuilds the fog id list, recycles the old fog bitmap, then decodes the entry whose
         * position, written as a decimal string, equals index. For example, "2" picks
         * fogIds[2]. A non-numeric or out-of-range index leaves the fog bitmap null.
         */
        private void updateFogBackgroundForIndex(String index)
        {
            initializeFogIds();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inDither = true;
            options.inPurgeable = true;

            Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();

            // The isRecycled check keeps a bitmap from being recycled twice.
            if (currentFogBackgroundBitmap != null && !currentFogBackgroundBitmap.isRecycled())
            {
                System.out.println("Bitmap will be recycled!");
                currentFogBackgroundBitmap.recycle();
                currentFogBackgroundBitmap = null;
            }
            Bitmap temp = null;
            for (int i = 0; fogIds.length > i; ++i)
            {
                if (index.equals(String.valueOf(i)))
                {
                    temp = decodeBitmapFromResource(Config.ARGB_8888, getResources(), fogIds[i], widthOfCanvas, heightOfCanvas);
                }
            }
            currentFogBackgroundBitmap = temp;

        }

        /**
         * Stops the frame loop first, so no queued frame draws with a recycled bitmap. Then it
         * recycles the images decoded for this surface and nulls their fields, so the null checks
         * in this method and elsewhere see them as gone; onSurfaceCreated decodes them again.
         */
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            System.out.println("Engine: onSurfaceDestroyed");
            mHandler.removeMessages(DRAW_MSG);
            if (currentBackgroundBitmap != null)
            {
                currentBackgroundBitmap.recycle();
                currentBackgroundBitmap = null;
            }
            if (currentForegroundBitmap != null)
            {
                currentForegroundBitmap.recycle();
                currentForegroundBitmap = null;
            }
            if (currentRainbowBackgroundBitmap != null)
            {
                currentRainbowBackgroundBitmap.recycle();
                currentRainbowBackgroundBitmap = null;
            }

            if (currentFogBackgroundBitmap != null)
            {
                currentFogBackgroundBitmap.recycle();
                currentFogBackgroundBitmap = null;
            }

            super.onSurfaceDestroyed(holder);
        }

        /**
         * Stores the launcher's scroll values. xPixelOffset moves the background, rainbow and fog
         * layers sideways; yOffsetStep replaces the fog scroll position bgY.
         */
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset)
        {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);
            System.out.println("xPixelOffset: " + xPixelOffset + ", yPixelOffset: " + yPixelOffset);
            bgX = xPixelOffset;
            bgY = yOffsetStep;
            mOffset = xOffset;
        }

        /**
         * Draws one frame in two phases. In the first phase, every tenth count it adds one cloud,
         * one Leaf, one Bubble, one Leaves and one LeavesAnother to any list under MAX_SIZE, and
         * it adds a Rain drop on every frame. The second phase paints the layers and schedules the
         * next frame.
         */
        private void drawPaper()
        {
            try
            {
                count++;
                // Resetting at 10000 keeps the counter bounded. Since 10000 is a multiple of 10,
                // the spawn cadence is unbroken: 9999 becomes 10000, is reset to 0, and still
                // spawns.
                if (count >= 10000)
                {
                    count = 0;
                }


                if (count % 10 == 0)
                {
                    if (firefliesList.size() < MAX_SIZE)
                    {


                        Bitmap temp1 = fireflies1;
                        // "0" picks one of seven cloud bitmaps at random; "1" to "7" select a
                        // fixed one; any other value keeps fireflies1.
                        if (colorFlag.equals("0"))
                        {
                            // nextInt(7) gives 0 to 6, and adding 1 maps it onto the cases 1 to 7.
                            int index = rand.nextInt(7) + 1;
                            switch (index)
                            {
                                case 1:
                                    temp1 = fireflies1;
                                    break;
                                case 2:
                                    temp1 = fireflies2;
                                    break;
                                case 3:
                                    temp1 = fireflies3;
                                    break;

                                case 4:
                                    temp1 = fireflies4;
                                    break;
                                case 5:
                                    temp1 = fireflies5;
                                    break;
                                case 6:
                                    temp1 = fireflies6;
                                    break;
                                case 7:
                                    temp1 = fireflies7;
                                    break;

                                default:
                                    temp1 = fireflies7;
                                    break;
                            }
                        }
                        else if (colorFlag.equals("1"))
                        {
                            temp1 = fireflies1;
                        }
                        else if (colorFlag.equals("2"))
                        {
                            temp1 = fireflies2;
                        }
                        else if (colorFlag.equals("3"))
                        {
                            temp1 = fireflies3;
                        }

                        else if (colorFlag.equals("4"))
                        {
                            temp1 = fireflies4;
                        }
                        else if (colorFlag.equals("5"))
                        {
                            temp1 = fireflies5;
                        }

                        else if (colorFlag.equals("6"))
                        {
                            temp1 = fireflies6;
                        }
                        else if (colorFlag.equals("7"))
                        {
                            temp1 = fireflies7;
                        }

                        try
                        {
                            // A failing constructor is printed and skipped, so the remaining
                            // spawns in this frame still run.
                            FireFlies firefly = new FireFlies(temp1, heightOfCanvas, widthOfCanvas);
                            firefliesList.add(firefly);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (leafList.size() < MAX_SIZE)
                    {
                        Bitmap temp = bitmap1;
                        // Leaf variants come from bitmap1 to bitmap4: "0" picks at random, "1" to
                        // "4" fix one, and any other value keeps bitmap1.
                        if (colorFlag.equals("0"))
                        {
                            int index = rand.nextInt(4) + 1;
                            switch (index)
                            {
                                case 1:
                                    temp = bitmap1;
                                    break;
                                case 2:
                                    temp = bitmap2;
                                    break;
                                case 3:
                                    temp = bitmap3;
                                    break;
                                case 4:
                                    temp = bitmap4;
                                    break;
                                default:
                                    temp = bitmap1;
                                    break;
                            }
                        }
                        else if (colorFlag.equals("1"))
                        {
                            temp = bitmap1;
                        }
                        else if (colorFlag.equals("2"))
                        {
                            temp = bitmap2;
                        }
                        else if (colorFlag.equals("3"))
                        {
                            temp = bitmap3;
                        }

                        else if (colorFlag.equals("4"))
                        {
                            temp = bitmap4;
                        }
                        try
                        {
                            // Each Leaf also gets the two broken-state bitmaps, the first sound
                            // player and the mute flag for its touch handling.
                            Leaf leaf = new Leaf(temp, mybitmap1, mybitmap2,
                                    heightOfCanvas, widthOfCanvas,
                                    mediaPlayer, music_mutevisible);
                            leafList.add(leaf);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    if (bubbleList.size() < MAX_SIZE)
                    {
                        Bitmap temp = bitmap1;
                        // Bubbles draw their variant from bitmap11 to bitmap41, but they get the
                        // same broken-state bitmaps mybitmap1 and mybitmap2 as leaves, and the
                        // second sound player.
                        if (colorFlag.equals("0"))
                        {
                            int index = rand.nextInt(4) + 1;
                            switch (index)
                            {
                                case 1:
                                    temp = bitmap11;
                                    break;
                                case 2:
                                    temp = bitmap21;
                                    break;
                                case 3:
                                    temp = bitmap31;
                                    break;
                                case 4:
                                    temp = bitmap41;
                                    break;
                                default:
                                    temp = bitmap11;
                                    break;
                            }
                        }
                        else if (colorFlag.equals("1"))
                        {
                            temp = bitmap11;
                        }
                        else if (colorFlag.equals("2"))
                        {
                            temp = bitmap21;
                        }
                        else if (colorFlag.equals("3"))
                        {
                            temp = bitmap31;
                        }

                        else if (colorFlag.equals("4"))
                        {
                            temp = bitmap41;
                        }
                        try
                        {
                            Bubble bubble = new Bubble(temp, mybitmap1, mybitmap2,
                                    heightOfCanvas, widthOfCanvas,
                                    mediaPlayer1, music_mutevisible);
                            bubbleList.add(bubble);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    if (leavesList.size() < MAX_SIZE)
                    {
                        Bitmap temp = bitmap1;
                        // Leaves and LeavesAnother use leavescolorFlag, not colorFlag: "0" is
                        // random among three bitmaps and "1" to "3" fix one.
                        if (leavescolorFlag.equals("0"))
                        {
                            int index = rand.nextInt(3) + 1;
                            switch (index)
                            {
                                case 1:
                                    temp = leavesbitmap1;
                                    break;
                                case 2:
                                    temp = leavesbitmap2;
                                    break;
                                case 3:
                                    temp = leavesbitmap3;
                                    break;

                                default:
                                    temp = leavesbitmap1;
                                    break;
                            }
                        }
                        else if (leavescolorFlag.equals("1"))
                        {
                            temp = leavesbitmap1;
                        }
                        else if (leavescolorFlag.equals("2"))
                        {
                            temp = leavesbitmap2;
                        }
                        else if (leavescolorFlag.equals("3"))
                        {
                            temp = leavesbitmap3;
                        }
                        try
                        {
                            Leaves leaves = new Leaves(temp, heightOfCanvas, widthOfCanvas);
                            leavesList.add(leaves);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    if (leavesAnotherList.size() < MAX_SIZE)
                    {
                        Bitmap temp = bitmap1;
                        if (leavescolorFlag.equals("0"))
                        {
                            int index = rand.nextInt(3) + 1;
                            switch (index)
                            {
                                case 1:
                                    temp = leavesbitmap4;
                                    break;
                                case 2:
                                    temp = leavesbitmap5;
                                    break;
                                case 3:
                                    temp = leavesbitmap6;
                                    break;

                                default:
                                    temp = leavesbitmap4;
                                    break;
                            }
                        }
                        else if (leavescolorFlag.equals("1"))
                        {
                            temp = leavesbitmap4;
                        }
                        else if (leavescolorFlag.equals("2"))
                        {
                            temp = leavesbitmap5;
                        }
                        else if (leavescolorFlag.equals("3"))
                        {
                            temp = leavesbitmap6;
                        }
                        try
                        {
                            LeavesAnother leavesAnother = new LeavesAnother(temp, heightOfCanvas, widthOfCanvas);
                            leavesAnotherList.add(leavesAnother);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                // Outside the count % 10 block, so one drop can be added every frame until
                // rainList reaches MAX_SIZE. The drop bitmap follows leavescolorFlag, with "1" to
                // "4" mapping to the four drop images.
                if (rainList.size() < MAX_SIZE)
                {
                    Bitmap temp = bitmap1;
                    if (leavescolorFlag.equals("0"))
                    {
                        int index = rand.nextInt(4) + 1;
                        switch (index)
                        {
                            case 1:
                                temp = rainbitmap1;
                                break;
                            case 2:
                                temp = rainbitmap2;
                                break;
                            case 3:
                                temp = rainbitmap3;
                                break;
                            case 4:
                                temp = rainbitmap4;
                                break;
                            default:
                                temp = rainbitmap4;
                                break;
                        }
                    }
                    else if (leavescolorFlag.equals("1"))
                    {
                        temp = rainbitmap1;
                    }
                    else if (leavescolorFlag.equals("2"))
                    {
                        temp = rainbitmap2;
                    }
                    else if (leavescolorFlag.equals("3"))
                    {
                        temp = rainbitmap3;
                    }
                    else if (leavescolorFlag.equals("4"))
                    {
                        temp = rainbitmap4;
                    }
                    try
                    {
                        Rain rain = new Rain(temp, heightOfCanvas, widthOfCanvas);
                        rainList.add(rain);
                    }
                    catch (Exception e)
                    {
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // If spawning throws outside the inner catches, this frame is not drawn and the
                // next DRAW_MSG is never posted.
                return;
            }

            // Paints back to front, so later layers cover earlier ones: background, rainbow,
            // LeavesAnother, clouds, foreground, star or object, Leaf, Bubble, Leaves, Rain, and
            // finally fog.
            SurfaceHolder holder = getSurfaceHolder();
            canvas = null;
            try
            {
                canvas = holder.lockCanvas();
                drawBackground(canvas);
                drawRainbowBackground(canvas);
                // Only the first N items of each list are moved and drawn. With amount 20 and full
                // lists, 20 leaves, 60 clouds and 80 drops are drawn, and the rest of each list
                // stays unchanged.
                int size = Math.min(amount, leafList.size());
                int size1 = Math.min(amount, bubbleList.size());
                int size5 = Math.min(amount * 4, rainList.size());
                int size2 = Math.min(leavesamount, leavesList.size());
                int size3 = Math.min(leavesamount, leavesAnotherList.size());
                int size4 = Math.min(amount * 3, firefliesList.size());


                for (int i = 0; i < size3; i++)
                {
                    LeavesAnother leavesAnother = leavesAnotherList.get(i);
                    // A touched sprite gets handleTouched with the last touch point on every frame
                    // instead of its normal falling motion.
                    if (leavesAnother.isTouched())
                    {
                        leavesAnother.handleTouched(touchX, touchY);
                    }
                    else
                    {
                        leavesAnother.handleFalling(fallingDown1);
                    }
                    leavesAnother.drawLeaf(canvas, paint);
                }

                for (int i = 0; i < size4; i++)
                {
                    FireFlies firefly = firefliesList.get(i);
                    if (firefly.isTouched())
                    {
                        firefly.handleTouched(touchX, touchY);
                    }
                    else

                    {
                        firefly.handleFalling(fallingDown1);
                    }
                    firefly.drawCloud(canvas, paint);
                }
                try
                {
                    drawForeground(canvas);
                }
                catch (Exception e)
                {
                    Log.d("fore", "" + e);
                }

                // A new random spot inside the canvas is chosen every frame, with an even chance
                // of star or object.
                int mywidth = random.nextInt(canvas.getWidth());
                int myheight = random.nextInt(canvas.getHeight());
                if (random.nextInt(2) == 1)
                    canvas.drawBitmap(mystar, mywidth, myheight, null);
                else
                    canvas.drawBitmap(myobject, mywidth, myheight, null);

                for (int i = 0; i < size; i++)
                {

                    try
                    {
                        // A touched Leaf is taken out of the list before handleTouched runs. It is
                        // still drawn once more below this frame, and after that it is no longer
                        // in the list.
                        Leaf leaf = leafList.get(i);
                        if (leaf.isTouched())
                        {
                            leafList.remove(i--);
                            size--;
                            leaf.handleTouched(touchX, touchY, canvas, paint,
                                    mediaPlayer);
                        }
                        else
                        {
                            leaf.handleFalling(fallingDown);
                        }
                        leaf.drawLeaf(canvas, paint, music_mutevisible);

                    }
                    catch (Exception e)
                    {
                        // An exception ends this loop for the frame, so the leaves after it are
                        // neither moved nor drawn.
                        e.printStackTrace();
                        break;
                    }
                }
                try
                {

                    // The bound is read again on every pass because touched bubbles are removed
                    // inside the loop.
                    for (int i = 0; i < Math.min(amount, bubbleList.size()); i++)
                    {

                        Bubble bubble = bubbleList.get(i);

                        if (bubble.isTouched())
                        {
                            bubbleList.remove(i--);
                            bubble.handleTouched(touchX, touchY, canvas, paint,
                                    mediaPlayer1);
                        }
                        else
                        {
                            bubble.handleFalling(fallingDown);
                        }
                        bubble.drawLeaf(canvas, paint, music_mutevisible);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                for (int i = 0; i < size2; i++)
                {
                    try
                    {
                        Leaves leaves = leavesList.get(i);
                        if (leaves.isTouched())
                        {
                            leaves.handleTouched(touchX, touchY);
                        }
                        else
                        {
                            leaves.handleFalling(fallingDown1);
                        }
                        leaves.drawLeaf(canvas, paint);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        break;
                    }
                }

                for (int i = 0; i < size5; i++)
                {

                    try
                    {
                        Rain rain = rainList.get(i);
                        // onDown never marks drops, so every drop in range advances each frame
                        // before it is drawn.
                        if (!rain.isTouched())
                        {
                            rain.handleFalling(fallingDown1);
                        }
                        rain.drawLeaf(canvas, paint);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        break;
                    }
                }
                // Fog is drawn last so it lies over every other layer.
                if (fogvisible)
                {
                    drawFogBackground(canvas);
                }
            }
            catch (Exception e)
            {
                Log.d("eeeeee", "" + e);
                e.printStackTrace();
            }
            finally
            {
                // A locked canvas is posted even when drawing on it failed.
                if (canvas != null)
                {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // The next frame is scheduled only after this one is posted. With interval 20 the
            // frames start at least 20 ms apart, plus the drawing time.
            mHandler.sendEmptyMessageDelayed(DRAW_MSG, interval);
        }


        /**
         * Centres the current foreground on the display and, when visible_number is 1, tints it
         * through a LightingColorFilter. With tinting on, a new random colour is picked on each
         * call that starts with frameCount 0. The call where frameCount reaches 10 only advances
         * colorTick to an even value, so the colour changes once every 10 frames.
         */
        private void drawForeground(Canvas target)
        {
            Paint foregroundPaint = new Paint();
            // Read on every frame instead of through the preference listener, so a change takes
            // effect on the next frame.
            String visible_numberstr = pref.getString("visible_number", "0");
            visible_number = Integer.parseInt(visible_numberstr);


            // Example trace: on entry frameCount is 0 and colorTick 0, so a colour is picked and
            // the tick becomes 1. Nine calls later frameCount hits 10 and the odd tick only
            // advances to 2. The next call starts at 0 with tick 2 and picks again.
            if (frameCount == 0 && visible_number == 1)
            {
                Random rnd = new Random();
                if (colorTick % 2 == 0)
                    color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                colorTick++;
            }

            frameCount++;
            if (frameCount == 10)
            {
                if (visible_number == 1)
                {
                    Random rnd = new Random();
                    if (colorTick % 2 == 0)
                    {
                        color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                        System.out.println(color);
                    }
                    colorTick++;
                }
                frameCount = 0;
            }


            // If no foreground was found for the index, the bitmap is null. getWidth then throws,
            // and the exception is swallowed here, so the frame is simply drawn without a
            // foreground.
            try
            {
                if (visible_number == 1)
                {
                    // Multiplies each RGB channel by the matching channel of color and adds 1 to
                    // blue, so with a colour of 0 the image turns almost black.
                    ColorFilter filter = new LightingColorFilter(color, 1);
                    foregroundPaint.setColorFilter(filter);
                }
                target.save();
                // Subtraction binds tighter than >>, so this is (display - bitmap) halved and
                // rounded down. With display 1080 and bitmap 1188 it gives -54, so the image
                // overhangs equally on both sides.
                int cx = this.mDisplayWidth - this.currentForegroundBitmap.getWidth() >> 1;
                int cy = this.mDisplayHeight - this.currentForegroundBitmap.getHeight() >> 1;
                target.drawBitmap(this.currentForegroundBitmap, cx, cy, foregroundPaint);
                target.restore();
            }
            catch (Exception e)
            {
            }
        }

        /**
         * Rescales the fog so it covers the canvas with a 10% margin, then scrolls it down one
         * pixel per frame as two stacked copies. The field is replaced by the scaled copy and the
         * scale is recomputed from it. For a 1080×1920 canvas and a 500×1000 image, the first call
         * gives 2.376 and 1188×2376, and later calls give a factor of about 1.0, so the size stays
         * close to that.
         */
        private void drawFogBackground(Canvas target)
        {
            float xScale = ((float) canvas.getWidth()) / currentFogBackgroundBitmap.getWidth();
            float yScale = ((float) canvas.getHeight()) / currentFogBackgroundBitmap.getHeight();
            float scale = Math.max(xScale, yScale);
            scale *= 1.1;
            float newWidth = scale * currentFogBackgroundBitmap.getWidth();
            float newHeight = scale * currentFogBackgroundBitmap.getHeight();


            currentFogBackgroundBitmap = Bitmap.createScaledBitmap(currentFogBackgroundBitmap, (int) newWidth, (int) newHeight, true);

            try
            {
                // bgY grows more negative each frame, so the first copy's top -(bgY+10) moves from
                // -9 downward. farX places the second copy's top at -height - bgY, so its bottom
                // edge sits 10 pixels below the first copy's top.
                bgY--;
                float farX = currentFogBackgroundBitmap.getHeight() - (-bgY);
                // farX reaches 0 when bgY equals minus the image height, that is, after one full
                // image height of scrolling. bgY then restarts at 0 so the pair repeats
                // seamlessly.
                if (farX <= 0)
                {
                    bgY = 0;
                    target.drawBitmap(currentFogBackgroundBitmap, bgX, -(bgY + 10), null);

                }
                else
                {
                    target.drawBitmap(currentFogBackgroundBitmap, bgX, -(bgY + 10), null);
                    target.drawBitmap(currentFogBackgroundBitmap, bgX, -farX, null);
                    target.drawBitmap(currentFogBackgroundBitmap, bgX, -(bgY + 10), null);
                    target.drawBitmap(currentFogBackgroundBitmap, bgX, -farX, null);
                }
            }
            catch (Exception e)
            {

            }

        }

        /**
         * Requires currentBackgroundBitmap to be set; if it is null, drawBitmap throws and the
         * rest of the frame is skipped in drawPaper's outer catch.
         */
        private void drawBackground(Canvas target)
        {

            target.drawBitmap(currentBackgroundBitmap, bgX, 0, paint);

        }

        private void drawRainbowBackground(Canvas target)
        {

            target.drawBitmap(currentRainbowBackgroundBitmap, bgX, 0, paint);

        }

        /**
         * Passes each event to the GestureDetector, which turns it into onDown and the other
         * gesture callbacks below.
         */
        @Override
        public void onTouchEvent(MotionEvent event)
        {
            super.onTouchEvent(event);
            detector.onTouchEvent(event);
        }

        /**
         * Records the touch point and marks each untouched sprite whose centre lies within 80
         * pixels of it on both axes, a square rather than a circle. For a sprite at (100,200) with
         * a 40×40 bitmap, the centre is (120,220); a touch at (190,250) gives dx 70 and dy 30, so
         * the sprite is marked. Only the items within the same caps as drawing are checked, and
         * rain is never checked. Returning true lets the detector keep tracking the gesture.
         */
        @Override
        public boolean onDown(MotionEvent event)
        {
            touchX = event.getX();
            touchY = event.getY();
            int size = Math.min(amount, leafList.size());
            int size1 = Math.min(amount, bubbleList.size());
            int size2 = Math.min(leavesamount, leavesList.size());
            int size3 = Math.min(leavesamount, leavesAnotherList.size());
            int size4 = Math.min(amount * 3, firefliesList.size());
            int size5 = Math.min(amount * 4, firefliesList.size());

            for (int i = 0; i < size4; i++)
            {
                FireFlies firefly = firefliesList.get(i);
                float fireflyCenterX = firefly.getX() + (firefly.getBitmap().getWidth() / 2f);
                float fireflyCenterY = firefly.getY()
                        + (firefly.getBitmap().getHeight() / 2f);
                if (!firefly.isTouched())
                {
                    // The last condition leaves unmarked any sprite whose centre x equals the
                    // touch x exactly.
                    if (Math.abs(fireflyCenterX - touchX) <= 80
                            && Math.abs(fireflyCenterY - touchY) <= 80
                            && fireflyCenterX != touchX)
                    {
                        firefly.setTouched(true);
                    }
                }
            }

            for (int i = 0; i < size2; i++)
            {
                Leaves leaves = leavesList.get(i);
                float leafCenterX = leaves.getX() + (leaves.getBitmap().getWidth() / 2f);
                float leafCenterY = leaves.getY()
                        + (leaves.getBitmap().getHeight() / 2f);
                if (!leaves.isTouched())
                {
                    if (Math.abs(leafCenterX - touchX) <= 80
                            && Math.abs(leafCenterY - touchY) <= 80
                            && leafCenterX != touchX)
                    {
                        leaves.setTouched(true);
                    }
                }
            }


            for (int i = 0; i < size; i++)
            {
                Leaf leaf = leafList.get(i);
                float leafCenterX = leaf.getX() + (leaf.getBitmap().getWidth() / 2f);
                float leafCenterY = leaf.getY()
                        + (leaf.getBitmap().getHeight() / 2f);
                if (!leaf.isTouched())
                {
                    if (Math.abs(leafCenterX - touchX) <= 80
                            && Math.abs(leafCenterY - touchY) <= 80
                            && leafCenterX != touchX)
                    {
                        leaf.setTouched(true);
                    }
                }
            }
            for (int i = 0; i < size1; i++)
            {
                Bubble bubble = bubbleList.get(i);
                float leafCenterX = bubble.getX() + (bubble.getBitmap().getWidth() / 2f);
                float leafCenterY = bubble.getY()
                        + (bubble.getBitmap().getHeight() / 2f);
                if (!bubble.isTouched())
                {
                    if (Math.abs(leafCenterX - touchX) <= 80
                            && Math.abs(leafCenterY - touchY) <= 80
                            && leafCenterX != touchX)
                    {
                        bubble.setTouched(true);
                    }
                }
            }

            for (int i = 0; i < size3; i++)
            {
                LeavesAnother leavesAnother = leavesAnotherList.get(i);
                float leafCenterX = leavesAnother.getX() + (leavesAnother.getBitmap().getWidth() / 2f);
                float leafCenterY = leavesAnother.getY()
                        + (leavesAnother.getBitmap().getHeight() / 2f);
                if (!leavesAnother.isTouched())
                {
                    if (Math.abs(leafCenterX - touchX) <= 80
                            && Math.abs(leafCenterY - touchY) <= 80
                            && leafCenterX != touchX)
                    {
                        leavesAnother.setTouched(true);
                    }
                }
            }
            return true;
        }

        /**
         * The remaining gestures are ignored; returning false reports them as not consumed.
         */
        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY)
        {
            return false;
        }

        /**
         * Rewrites one field per changed key, and drawPaper picks up the new value on the next
         * frame. Defaults here differ from onCreate: "50" for both counts and "0" for the
         * direction, fog and mute keys. A colour change empties the matching list so new sprites
         * spawn with the new bitmaps at one per ten frames.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key)
        {
            if (key.equals("leaf_falling_speed"))
            {
                String speedStr = sharedPreferences.getString(key, "20");
                interval = Integer.parseInt(speedStr);
            }
            else if (key.equals("leaf_number"))
            {
                String amountStr = sharedPreferences.getString(key, "50");
                amount = Integer.parseInt(amountStr);
            }
            else if (key.equals("leaf_moving_direction"))
            {
                if (sharedPreferences.getString(key, "0").equals("0"))
                {
                    fallingDown = true;
                }
                else
                {
                    fallingDown = false;
                }
            }
            else if (key.equals("leaf_color"))
            {
                colorFlag = sharedPreferences.getString(key, "0");
                // removeAll on the list itself empties it. Only Leaf items are cleared; bubbles
                // and clouds keep their current bitmaps.
                leafList.removeAll(leafList);
            }
            else if (key.equals("leaves_number"))
            {
                String leavesamountStr = sharedPreferences.getString(key, "50");
                leavesamount = Integer.parseInt(leavesamountStr);
            }
            else if (key.equals("leaves_moving_direction"))
            {
                if (sharedPreferences.getString(key, "0").equals("0"))
                {
                    fallingDown1 = true;
                }
                else
                {
                    fallingDown1 = false;
                }
            }
            else if (key.equals("leaves_color"))
            {
                leavescolorFlag = sharedPreferences.getString(key, "0");
                // Only the Leaves list is cleared; LeavesAnother and Rain keep their existing
                // bitmaps.
                leavesList.removeAll(leavesList);
            }
            else if (key.equals("paper_background"))
            {
                backgroundFlag = sharedPreferences.getString(key, "0");
                // Reloads both the selected background and the rainbow layer, recycling the old
                // bitmaps first.
                updateBackgroundForIndex(backgroundFlag);
            }

            else if (key.equals("fog_background"))
            {
                fog_background = sharedPreferences.getString(key, "0");
                updateFogBackgroundForIndex(fog_background);
            }
            else if (key.equals("fog_visible"))
            {
                if (sharedPreferences.getString(key, "0").equals("0"))
                {
                    fogvisible = true;
                }
                else
                {
                    fogvisible = false;
                }
            }

            else if (key.equals("music_mute"))
            {
                if (sharedPreferences.getString(key, "0").equals("0"))
                {
                    music_mutevisible = true;
                }
                else
                {
                    music_mutevisible = false;
                }
            }

            else if (key.equals("paper_foreground"))
            {
                foregroundFlag = sharedPreferences.getString(key, "0");
                try
                {
                    updateForegroundForIndex(foregroundFlag);
                }
                catch (Exception e)
                {
                    Log.d("two", "" + e);
                }
            }
        }


        /**
         * Same reflective scan as initializeFogIds, but for drawable names starting with
         * "foreground"; it refills foregroundIds on every call.
         */
        public void initializeForegroundIds()
        {
            Field[] f = R.drawable.class.getFields();
            List<Integer> ids = new ArrayList<Integer>();
            for (Field field : f)
            {
                if (field.getName().startsWith("foreground"))
                {
                    try
                    {
                        ids.add(field.getInt(null));
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            foregroundIds = new int[ids.size()];
            for (int i = 0; i < ids.size(); ++i)
            {
                foregroundIds[i] = ids.get(i);
            }
        }

        /**
         * Recycles the previous foreground and decodes the entry whose position matches index. A
         * non-matching index leaves currentForegroundBitmap null, and drawForeground then skips
         * drawing it.
         */
        private void updateForegroundForIndex(String index)
        {
            initializeForegroundIds();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inDither = true;
            options.inPurgeable = true;
            if (currentForegroundBitmap != null && !currentForegroundBitmap.isRecycled())
            {
                System.out.println("Bitmap will be recycled!");
                currentForegroundBitmap.recycle();
                currentForegroundBitmap = null;
            }
            Bitmap temp1 = null;
            for (int ii = 0; foregroundIds.length > ii; ++ii)
            {
                if (index.equals(String.valueOf(ii)))
                {
                    temp1 = decodeBitmapFromResource(Config.ARGB_8888, getResources(), foregroundIds[ii], widthOfCanvas, heightOfCanvas);

                }
            }
            currentForegroundBitmap = temp1;

        }

        /**
         * Same reflective scan, but for drawable names starting with "backgroundimg"; it refills
         * backgroundIds on every call.
         */
        public void initializeBackgroundIds()
        {
            Field[] f = R.drawable.class.getFields();
            List<Integer> ids = new ArrayList<Integer>();
            for (Field field : f)
            {
                if (field.getName().startsWith("backgroundimg"))
                {
                    try
                    {
                        ids.add(field.getInt(null));
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            backgroundIds = new int[ids.size()];
            for (int i = 0; i < ids.size(); ++i)
            {
                backgroundIds[i] = ids.get(i);
            }
        }

        /**
         * Recycles both background layers, decodes and scales the rainbow, then decodes and scales
         * the background at position index. index must name a position in backgroundIds; otherwise
         * temp stays null and the scaling below throws.
         */
        private void updateBackgroundForIndex(String index)
        {
            initializeBackgroundIds();

            if (currentBackgroundBitmap != null && !currentBackgroundBitmap.isRecycled())
            {
                System.out.println("Bitmap will be recycled!");
                currentBackgroundBitmap.recycle();
                currentBackgroundBitmap = null;
            }
            if (currentRainbowBackgroundBitmap != null && !currentRainbowBackgroundBitmap.isRecycled())
            {
                System.out.println("Bitmap will be recycled!");
                currentRainbowBackgroundBitmap.recycle();
                currentRainbowBackgroundBitmap = null;
            }
            currentRainbowBackgroundBitmap = decodeBitmapFromResource(Config.ARGB_8888, getResources(), R.drawable.rainbow, widthOfCanvas, heightOfCanvas);
            float xScale1 = ((float) widthOfCanvas) / currentRainbowBackgroundBitmap.getWidth();
            float yScale1 = ((float) heightOfCanvas) / currentRainbowBackgroundBitmap.getHeight();
            // Taking the larger ratio makes both sides at least as large as the canvas. For
            // example, with a 1080×1920 canvas and a 1200×1600 image, the ratios are 0.9 and 1.2,
            // so the scale is 1.2 × 1.1 = 1.32 and the result is 1584×2112.
            float scale1 = Math.max(xScale1, yScale1);
            scale1 *= 1.1;
            float newWidth1 = scale1 * currentRainbowBackgroundBitmap.getWidth();
            float newHeight1 = scale1 * currentRainbowBackgroundBitmap.getHeight();


            // The field now holds the scaled copy in place of the unscaled decode.
            currentRainbowBackgroundBitmap = Bitmap.createScaledBitmap(currentRainbowBackgroundBitmap, (int) newWidth1, (int) newHeight1, true);
            Bitmap temp = null;
            for (int i = 0; backgroundIds.length > i; ++i)
            {
                if (index.equals(String.valueOf(i)))
                {
                    temp = decodeBitmapFromResource(Config.ARGB_8888, getResources(), backgroundIds[i], widthOfCanvas, heightOfCanvas);
                }
            }
            currentBackgroundBitmap = temp;
            float xScale = ((float) widthOfCanvas) / currentBackgroundBitmap.getWidth();
            float yScale = ((float) heightOfCanvas) / currentBackgroundBitmap.getHeight();
            float scale = Math.max(xScale, yScale);
            scale *= 1.1;
            float newWidth = scale * currentBackgroundBitmap.getWidth();
            float newHeight = scale * currentBackgroundBitmap.getHeight();


            // The background gets the same cover-plus-10% scaling as the rainbow, so the two line
            // up when both are drawn at bgX.
            currentBackgroundBitmap = Bitmap.createScaledBitmap(currentBackgroundBitmap, (int) newWidth, (int) newHeight, true);

        }
    }
}
