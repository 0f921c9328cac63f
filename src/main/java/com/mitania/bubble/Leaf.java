package com.mitania.bubble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;

import com.mitania.flower.Rain;

/**
 * A bubble that bursts when touched: it shows its two broken bitmaps and plays its sound when
 * the sound flag is on. After the burst it is drawn with the broken bitmap.
 */
public class Leaf extends Rain
{
    private Bitmap broken1;
    private Bitmap broken2;
    private boolean soundOn;

    /**
     * The player is not kept: handleTouched is given the one to play.
     */
    public Leaf(Bitmap bitmap, Bitmap broken1, Bitmap broken2, int height, int width,
                MediaPlayer player, boolean soundOn)
    {
        super(bitmap, height, width);
        this.broken1 = broken1;
        this.broken2 = broken2;
        this.soundOn = soundOn;
    }

    public void handleTouched(float touchX, float touchY, Canvas canvas, Paint paint,
                              MediaPlayer player)
    {
        canvas.drawBitmap(broken1, x, y, paint);
        canvas.drawBitmap(broken2, x, y, paint);
        bitmap = broken2;
        if (soundOn && player != null)
        {
            player.start();
        }
    }

    public void drawLeaf(Canvas canvas, Paint paint, boolean soundOn)
    {
        this.soundOn = soundOn;
        drawLeaf(canvas, paint);
    }
}
