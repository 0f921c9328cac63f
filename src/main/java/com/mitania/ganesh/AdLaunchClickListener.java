/*
 * Handles a dialog button that launches an ad: it cancels the activity's pending timeout, reports
 * the click to Service1373234514 with the activity's intent extras copied in, records the click
 * locally, then passes title, text, URL and package name to the activity's launchAd.
 */
package com.mitania.ganesh;

import android.content.DialogInterface;
import android.content.Intent;

class AdLaunchClickListener implements DialogInterface.OnClickListener {
    final AdActivity activity;
    final String title;
    final String text;
    final String url;
    final String packageName;

    AdLaunchClickListener(AdActivity activity, String title, String text, String url, String packageName) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.url = url;
        this.packageName = packageName;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (activity.handler != null) {
            activity.handler.removeCallbacks(activity.timeoutRunnable);
        }

        Intent it = new Intent(activity, Service1373234514.class);
        it.putExtra(AdConstants.keyServiceAction, AdConstants.serviceActionClick);
        AdUtils.recordClick(activity);
        it.putExtras(activity.getIntent());
        activity.startService(it);

        // Unlike ActivityLaunchClickListener, the click is reported before launchAd runs even when
        // every field is null.
        activity.launchAd(title, text, url, packageName);
    }
}
