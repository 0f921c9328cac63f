package com.mitania.flower;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;

// SKELETON: to be written
public class Rain {
    public Rain(Bitmap b, int h, int w) {}
    public Rain(Bitmap b, Bitmap b1, Bitmap b2, int h, int w, MediaPlayer p, boolean s) {}
    public float getX() { return 0; }
    public float getY() { return 0; }
    public Bitmap getBitmap() { return null; }
    public boolean isTouched() { return false; }
    public void setTouched(boolean t) {}
    public void handleFalling(boolean d) {}
    public void handleTouched(float x, float y) {}
    public void handleTouched(float x, float y, Canvas c, Paint p, MediaPlayer m) {}
    public void drawLeaf(Canvas c, Paint p) {}
    public void drawLeaf(Canvas c, Paint p, boolean s) {}
    public void drawCloud(Canvas c, Paint p) {}
}
