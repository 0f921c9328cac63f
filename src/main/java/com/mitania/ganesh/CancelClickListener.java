/*
 * Dialog button handler whose only effect is to finish the ad activity, without cancelling its
 * timeout callback.
 */
package com.mitania.ganesh;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final AdActivity activity;

    CancelClickListener(AdActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
