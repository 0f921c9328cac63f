package com.mitania.bubble;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

/**
 * The smaller bubble; it moves, bursts and sounds like Leaf.
 */
public class Bubble extends Leaf
{
    public Bubble(Bitmap bitmap, Bitmap broken1, Bitmap broken2, int height, int width,
                  MediaPlayer player, boolean soundOn)
    {
        super(bitmap, broken1, broken2, height, width, player, soundOn);
    }
}
