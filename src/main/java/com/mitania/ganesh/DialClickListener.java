/*
 * Handles a dialog button that opens the dialer: it reports the click to Service1373234514 with
 * the activity's intent extras, records it, hits the optional callback URL through the activity,
 * opens the dial screen for the stored number, then cancels the timeout and finishes the activity.
 */
package com.mitania.ganesh;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class DialClickListener implements DialogInterface.OnClickListener {
    final AdActivity activity;
    final String callbackUrl;
    final String phoneNumber;

    DialClickListener(AdActivity activity, String callback, String phoneNumber) {
        this.activity = activity;
        callbackUrl = callback;
        this.phoneNumber = phoneNumber;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, Service1373234514.class);
        intent.putExtra(AdConstants.keyServiceAction, AdConstants.serviceActionClick);
        AdUtils.recordClick(activity);
        intent.putExtras(activity.getIntent());
        activity.startService(intent);

        try {
            if (callbackUrl != null) {
                activity.trackCallback(callbackUrl);
            }
            // ACTION_DIAL only fills in the dialer and places no call; a failure here or in the
            // callback is swallowed, so the timeout is still cancelled and the activity still
            // finishes.
            Uri uri = Uri.parse(AdConstants.dialUriPrefix + phoneNumber);
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            activity.startActivity(it);
        } catch (Throwable ex) {
        }

        if (activity.handler != null) {
            activity.handler.removeCallbacks(activity.timeoutRunnable);
        }
        activity.finish();
    }

}
