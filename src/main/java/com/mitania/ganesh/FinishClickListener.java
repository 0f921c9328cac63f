/*
 * Dialog button handler that ends the ad activity by calling finish, with no other effect.
 */
package com.mitania.ganesh;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final AdActivity activity;

    FinishClickListener(AdActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
