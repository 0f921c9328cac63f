/*
 * Keeps the string keys and values the SDK classes pass between intents, preferences and requests;
 * serverUrl is the one mutable value, overwritten by init from a system property. getSeedValue
 * turns the device's ANDROID_ID into a number for the request parameters.
 */
package com.mitania.ganesh;

import android.content.Context;
import android.provider.Settings;

/**
 * Names and values shared by the ad SDK: intent actions and extras, request parameters, preference
 * keys and the ad server's address.
 */
final class AdConstants {
    /** System property that points the SDK at an ad server; read by init(). */
    static final String serverUrlProperty = "adserver.url";
    /**
     * AdRequestBuilder reads this on every request, so a change takes effect on the next call;
     * used as is when the property is unset.
     */
    static String serverUrl = "http://127.0.0.1:8733/";

    static final String ACTION_MESSAGE = "com.mitania.ganesh.ACTION_MESSAGE";
    static final String ACTION_SHOW = "show";
    static final String EXTRA_ACTION = "action";
    static final String EXTRA_URL = "url";
    static final String EXTRA_INTERNET = "internet";
    static final String EXTRA_AD = "ad";

    static final String receiverAction = "com.mitania.ganesh.CHECK_MESSAGES";
    static final String conversionCompleteAction = "com.mitania.ganesh.CONVERSION_COMPLETE";
    static final String wakeLockTag = "ganesh:ads";
    static final String requiredPermission = android.Manifest.permission.INTERNET;
    static final String missingPermissionMessage = "The ads need the INTERNET permission in AndroidManifest.xml";
    static final String dialUriPrefix = "tel:";

    static final String keyAction = "action";
    static final String keyChannel = "channel";
    static final String keyType = "type";
    static final String keyEvent = "event";
    static final String keyTestMode = "testmode";
    static final String keyAdId = "adid";
    static final String keyServiceAction = "serviceaction";
    static final String keyExtraName = "name";
    static final String keyExtraValue = "value";

    static final String serviceActionClick = "click";
    static final String messageAction = "message";
    static final String conversionAction = "conversion";
    static final String adLinkAction = "adlink";

    static final String channelDefault = "default";
    static final String channelDialog = "dialog";
    static final String channelInApp = "inapp";
    static final String channelAdWall = "adwall";
    static final String channelBanner = "banner";

    static final String eventStart = "start";
    static final String eventBoot = "boot";

    static final String responseMarker = "nextmessagecheck";
    static final String conversionDataKey = "conversiondata";
    static final String keyAdType = "adtype";

    static final String prefsName = "ganesh_ads";
    static final String installedKeyPrefix = "installed_";

    /**
     * Only holds constants; no instances.
     */
    private AdConstants() {
    }

    static void init() {
        // The current value is the default, so calling init without the property, or more than
        // once, leaves serverUrl as it was.
        serverUrl = System.getProperty(serverUrlProperty, serverUrl);
    }

    /**
     * A number of this device, as text: the same on every call, different between devices.
     */
    static String getSeedValue(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without an ANDROID_ID the result is "0". The hash is widened to long before abs so
        // Integer.MIN_VALUE gives 2147483648 instead of staying negative.
        return String.valueOf(id == null ? 0 : Math.abs((long) id.hashCode()));
    }
}
