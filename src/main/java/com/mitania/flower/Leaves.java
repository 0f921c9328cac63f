package com.mitania.flower;

import android.graphics.Bitmap;

/**
 * A falling leaf that, once touched, is pushed away from the touch point for a few frames and
 * then clears its touched flag to fall normally again.
 */
public class Leaves extends Rain
{
    /**
     * Frames a touch keeps pushing the leaf.
     */
    private static final int PUSH_FRAMES = 10;

    private int pushed;

    public Leaves(Bitmap bitmap, int height, int width)
    {
        super(bitmap, height, width);
    }

    public void handleTouched(float touchX, float touchY)
    {
        x += x + bitmap.getWidth() / 2f < touchX ? -speed : speed;
        y += y + bitmap.getHeight() / 2f < touchY ? -speed : speed;
        if (++pushed >= PUSH_FRAMES)
        {
            pushed = 0;
            setTouched(false);
        }
    }
}
