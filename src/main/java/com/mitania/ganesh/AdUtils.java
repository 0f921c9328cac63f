package com.mitania.ganesh;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The SDK's stored state (check interval, clicks, conversion data) and the parameters that every
 * request to the ad server carries.
 */
final class AdUtils {
    static final long defaultCheckInterval = 60 * 60 * 1000;
    private static final String keyCheckInterval = "checkinterval";
    private static final String keyClicks = "clicks";
    private static final String keyState = "state";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AdConstants.prefsName, Context.MODE_PRIVATE);
    }

    /** Marks the SDK as started for this context. */
    void init(Context context) {
        setState(context, true);
    }

    static void setState(Context context, boolean started) {
        prefs(context).edit().putBoolean(keyState, started).commit();
    }

    /** Alarms do not survive a reboot, so the SDK counts as stopped until it is started again. */
    static void onBootCompleted(Context context) {
        setState(context, false);
    }

    static long getCheckInterval(Context context) {
        return prefs(context).getLong(keyCheckInterval, defaultCheckInterval);
    }

    static void saveNextCheckTime(Context context, Long interval) {
        prefs(context).edit().putLong(keyCheckInterval, interval).commit();
    }

    static void saveConversionData(String data, Context context) {
        prefs(context).edit().putString(AdConstants.conversionDataKey, data).commit();
    }

    static void recordClick(Context context) {
        SharedPreferences preferences = prefs(context);
        preferences.edit().putInt(keyClicks, preferences.getInt(keyClicks, 0) + 1).commit();
    }

    /**
     * Whether a connected network is there; fallback when the system can't tell.
     */
    static boolean isInternetAvailable(Context context, boolean fallback) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return fallback;
        }
    }

    /**
     * Device and app facts for a request. The time stays the last element; callers add their own
     * parameters before it.
     */
    static List<NameValuePair> getRequestParams(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("package", context.getPackageName()));
        try {
            params.add(new BasicNameValuePair("version", String.valueOf(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
        }
        params.add(new BasicNameValuePair("device", AdConstants.getSeedValue(context)));
        params.add(new BasicNameValuePair("model", Build.MODEL));
        params.add(new BasicNameValuePair("sdk", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair(keyClicks, String.valueOf(prefs(context).getInt(keyClicks, 0))));
        String conversionData = prefs(context).getString(AdConstants.conversionDataKey, null);
        if (conversionData != null) {
            params.add(new BasicNameValuePair(AdConstants.conversionDataKey, conversionData));
        }
        params.add(new BasicNameValuePair("time", String.valueOf(System.currentTimeMillis())));
        return params;
    }
}
