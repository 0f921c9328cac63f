/*
 * When the dialog is cancelled, dismisses the activity's loading dialog if there is one, then
 * finishes the activity.
 */
package com.mitania.ganesh;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final AdActivity activity;

    CancelDialogListener(AdActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        // Dismiss errors, such as a window that is already gone, are swallowed so finish still
        // runs.
        try {
            if (activity.loadingDialog != null)
                activity.loadingDialog.dismiss();
        } catch (android.view.WindowManager.BadTokenException t) {
        } catch (IllegalArgumentException e) {

        } catch (Throwable e) {
        }
        activity.finish();
    }
}
