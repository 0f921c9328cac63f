/*
 * Dialog button handler that finishes the ad activity and does nothing else.
 */
package com.mitania.ganesh;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final AdActivity activity;

    ExitClickListener(AdActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
