/*
 * On dialog dismissal, tears down the activity's web view (stop loading, remove child views,
 * destroy) and then dismisses the loading dialog. Each step has its own catch, so a failing web
 * view still lets the loading dialog close; the activity itself is not finished here.
 */
package com.mitania.ganesh;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final AdActivity activity;

    DismissListener(AdActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
        try {
            if (activity.webView != null) {
                activity.webView.stopLoading();
                activity.webView.removeAllViews();
                activity.webView.destroy();
            }
        } catch (Throwable th) {
        }

        try {
            if (activity.loadingDialog != null)
                activity.loadingDialog.dismiss();
        } catch (Throwable e) {
        }
    }
}
