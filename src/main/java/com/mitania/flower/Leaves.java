package com.mitania.flower;

import android.graphics.Bitmap;

/**
 * A leaf that moves like Rain; once touched it is pushed away from the touch point for a few
 * frames, then clears its touched flag and moves normally again.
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
