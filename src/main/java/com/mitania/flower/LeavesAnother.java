package com.mitania.flower;

import android.graphics.Bitmap;

/**
 * The second set of leaves, drawn behind the clouds; it moves and reacts to touches like Leaves.
 */
public class LeavesAnother extends Leaves
{
    public LeavesAnother(Bitmap bitmap, int height, int width)
    {
        super(bitmap, height, width);
    }
}
