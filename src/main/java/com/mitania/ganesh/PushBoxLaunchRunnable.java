/*
 * Handles a push-box ad click: it cancels the activity's timeout, reports the click with the ad id
 * to Service1373234514, records it locally, then shows the ad dialog for the URL.
 */
package com.mitania.ganesh;

import android.content.Intent;

class PushBoxLaunchRunnable implements Runnable {
    final AdActivity.PushBoxInterface pushBox;
    final String adId;
    final String url;

    PushBoxLaunchRunnable(AdActivity.PushBoxInterface pushBoxInterface, String adId, String url) {
        pushBox = pushBoxInterface;
        this.adId = adId;
        this.url = url;
    }

    public void run() {
        pushBox.activity.handler.removeCallbacks(pushBox.activity.timeoutRunnable);

        Intent intent = new Intent(pushBox.activity, Service1373234514.class);
        intent.putExtra(AdConstants.keyServiceAction, AdConstants.serviceActionClick);
        AdUtils.recordClick(pushBox.activity);
        intent.putExtra(AdConstants.keyAdId, adId);
        // Extras from the activity's intent are copied after the ad id, so an extra under the same
        // key in that intent overwrites the id set above.
        intent.putExtras(pushBox.activity.getIntent());
        pushBox.activity.startService(intent);

        AdActivity.showAdDialog(pushBox.activity, url, null);
    }
}
