/*
 * Closes the push-box interface's activity: drops its pending timeout callback and finishes it;
 * the activity's handler must be non-null.
 */
package com.mitania.ganesh;

class PushBoxCloseRunnable implements Runnable {
    final AdActivity.PushBoxInterface pushBox;

    PushBoxCloseRunnable(AdActivity.PushBoxInterface pushBoxInterface) {
        pushBox = pushBoxInterface;
    }

    public void run() {
        pushBox.activity.handler.removeCallbacks(pushBox.activity.timeoutRunnable);
        pushBox.activity.finish();
    }
}
