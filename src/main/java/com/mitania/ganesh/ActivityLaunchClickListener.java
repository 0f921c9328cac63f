/*
 * Handles a dialog button that opens another app's activity by explicit package and class name. On
 * click it cancels the activity's pending timeout, reports the click to Service1373234514 with the
 * activity's own intent extras, records it, then starts a view intent for the named component with
 * string extras and optional flags, and finishes the activity.
 */
package com.mitania.ganesh;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

class ActivityLaunchClickListener implements DialogInterface.OnClickListener {
    final AdActivity activity;
    final String className;
    final String packageName;
    final JSONArray extras;
    final String flags;

    ActivityLaunchClickListener(AdActivity activity, String className, String packageName, JSONArray extras, String flags) {
        this.activity = activity;
        this.className = className;
        this.packageName = packageName;
        this.extras = extras;
        this.flags = flags;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (activity.handler != null) {
            activity.handler.removeCallbacks(activity.timeoutRunnable);
        }

        // With a null class name the click only cancels the timeout; nothing is reported or
        // launched and the activity stays open.
        if (className != null) {
            Intent intent = new Intent(activity, Service1373234514.class);
            intent.putExtra(AdConstants.keyServiceAction, AdConstants.serviceActionClick);
            AdUtils.recordClick(activity);
            intent.putExtras(activity.getIntent());
            activity.startService(intent);

            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setComponent(new ComponentName(packageName, className));

            if (extras != null) {
                for (int i = 0; i < extras.length(); i++) {
                    try {
                        // An entry that is not an object or lacks either key is skipped, and the
                        // loop goes on with the next one.
                        JSONObject object = extras.getJSONObject(i);
                        it.putExtra(object.getString(AdConstants.keyExtraName), object.getString(AdConstants.keyExtraValue));
                    } catch (Throwable ex) {
                    }
                }
            }

            // Flags arrive as decimal text, e.g. "16" becomes 16; null or unparsable text leaves
            // 0, and 0 keeps the intent's default flags.
            int flag = 0;
            try {
                if (flags != null) {
                    flag = Integer.parseInt(flags);
                }
            } catch (Throwable t) {
            }

            if (flag != 0) {
                it.setFlags(flag);
            }

            activity.startActivity(it);
            activity.finish();
        }
    }
}
