/*
 * Dialog button handler that only finishes the ad activity; its timeout callback is left as is.
 */
package com.mitania.ganesh;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final AdActivity activity;

    DismissClickListener(AdActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
