/*
 * Turns a tap on the ad view into a click while ignoring drags, recording the drag state on the
 * activity.
 */
package com.mitania.ganesh;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
    final AdActivity activity;
    private float downX;
    private float downY;

    TouchListener(AdActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                activity.touchMoved = false;
                downX = event.getX();
                downY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A move of more than 30 pixels on either axis from the down point marks a drag,
                // e.g. down at (100,100) then a move to (100,135) gives 35 > 30.
                if (Math.abs(downX - event.getX()) > 30) {
                    activity.touchMoved = true;
                }
                if (Math.abs(downY - event.getY()) > 30) {
                    activity.touchMoved = true;
                }

                // Move events are consumed here and never reach activity.onTouchEvent.
                return true;
            }
            // On release without a drag, and only when click data exists, the activity handles the
            // click and finishes; other events fall through to onTouchEvent.
            if (event.getAction() == MotionEvent.ACTION_UP && (activity.clickData != null)) {
                if (!activity.touchMoved) {
                    activity.onAdClicked();
                    activity.finish();
                }
            }
        } catch (Throwable t) {
        }

        return activity.onTouchEvent(event);
    }
}
