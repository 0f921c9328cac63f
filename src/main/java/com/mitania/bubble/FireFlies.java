package com.mitania.bubble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.mitania.flower.Leaves;

/**
 * A cloud: it moves and reacts to touches like Leaves and is painted with drawCloud.
 */
public class FireFlies extends Leaves
{
    public FireFlies(Bitmap bitmap, int height, int width)
    {
        super(bitmap, height, width);
    }

    public void drawCloud(Canvas canvas, Paint paint)
    {
        drawLeaf(canvas, paint);
    }
}
