package com.mitania.ganesh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gives a wallpaper engine the surface that Robolectric lacks: its holder locks a Canvas on a
 * bitmap of WIDTH x HEIGHT (one per engine) and posting does nothing. Needs GraphicsMode NATIVE
 * for the drawing to reach the pixels.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine
{
    public static final int WIDTH = 360;
    public static final int HEIGHT = 640;

    private static Bitmap lastBitmap;

    private SurfaceHolder holder;

    @Implementation
    protected SurfaceHolder getSurfaceHolder()
    {
        if (holder == null)
        {
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            lastBitmap = bitmap;
            // Only lockCanvas answers; every other call, unlockCanvasAndPost too, does nothing.
            holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                    new Class<?>[] {SurfaceHolder.class},
                    (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(bitmap) : null);
        }
        return holder;
    }

    /**
     * The picture of the engine that last asked for its holder.
     */
    public static Bitmap getBitmap()
    {
        return lastBitmap;
    }
}
