/*
 * Closes the ad activity when run: dismisses whichever of the ad and loading dialogs exist, drops
 * the pending timeout callback so it cannot fire later, then finishes.
 */
package com.mitania.ganesh;

class CloseRunnable implements Runnable {
    final AdActivity activity;

    CloseRunnable(AdActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.adDialog != null) {
            activity.adDialog.dismiss();
        }
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }

        if (activity.handler != null) {
            activity.handler.removeCallbacks(activity.timeoutRunnable);
        }
        activity.finish();
    }
}
