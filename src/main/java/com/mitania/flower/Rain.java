package com.mitania.flower;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A sprite that starts at a random place on the canvas and moves down or up at its own speed,
 * coming back in at the other edge when it leaves the canvas. The other sprites build on it.
 */
public class Rain
{
    protected Bitmap bitmap;
    protected float x;
    protected float y;
    protected float speed;
    protected int height;
    protected int width;
    private boolean touched;

    public Rain(Bitmap bitmap, int height, int width)
    {
        this.bitmap = bitmap;
        this.height = height;
        this.width = width;
        x = (float) (Math.random() * width);
        y = (float) (Math.random() * height);
        speed = 2 + (float) (Math.random() * 4);
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public boolean isTouched()
    {
        return touched;
    }

    public void setTouched(boolean touched)
    {
        this.touched = touched;
    }

    /**
     * Moves one step down when down is true, else one step up; past the bottom it comes back
     * just above the top, past the top just below the bottom.
     */
    public void handleFalling(boolean down)
    {
        if (down)
        {
            y += speed;
            if (y > height)
            {
                y = -bitmap.getHeight();
            }
        }
        else
        {
            y -= speed;
            if (y < -bitmap.getHeight())
            {
                y = height;
            }
        }
    }

    public void drawLeaf(Canvas canvas, Paint paint)
    {
        canvas.drawBitmap(bitmap, x, y, paint);
    }
}
