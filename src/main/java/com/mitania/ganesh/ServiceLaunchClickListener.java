/*
 * Handles a dialog button that reports the click to Service1373234514 with the activity's own
 * intent extras attached, records it locally, then shows another ad dialog with the stored title
 * and message. The activity is not finished and its timeout is left running.
 */
package com.mitania.ganesh;

import android.content.DialogInterface;
import android.content.Intent;

class ServiceLaunchClickListener implements DialogInterface.OnClickListener {
    final AdActivity activity;
    final String title;
    final String message;

    ServiceLaunchClickListener(AdActivity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, Service1373234514.class);
        intent.putExtra(AdConstants.keyServiceAction, AdConstants.serviceActionClick);
        AdUtils.recordClick(activity);
        intent.putExtras(activity.getIntent());
        activity.startService(intent);
        AdActivity.showAdDialog(activity, title, message);
    }
}
