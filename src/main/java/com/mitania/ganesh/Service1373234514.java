/*
 * Runs each queued wakeful intent on the service's worker thread. An intent whose keyServiceAction
 * is serviceActionClick is reported to the server as a click and nothing else happens. Any other
 * intent becomes a message check, made only while the network is up. The check sends the intent's
 * action, channel, type, event and test mode, stores the next check time, restarts the SDK and
 * delivers the answered ad by its channel. AdManager's static listener then hears whether an ad
 * was served. getOptional and addParam are static so other classes can build and read requests the
 * same way.
 */
package com.mitania.ganesh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Does the SDK's work off the main thread: reports clicks, and asks the ad server for a message
 * and delivers the ad it answers with, by the ad's channel.
 */
public class Service1373234514 extends WakefulIntentService {
    /**
     * Every default-channel ad is posted under this one id, so a newer notification replaces the
     * one before it.
     */
    static final int NOTIFICATION_ID = 1373234514;

    public Service1373234514() {
        super("Service1373234514");
    }

    /**
     * The server gives the next check in seconds; without it the stored interval stays.
     */
    static long getNextMessageCheckTime(JSONObject json, Context context) {
        // A zero, negative or missing value falls back to the stored interval; for example, 120
        // gives 120000 ms.
        long seconds = json.optLong(AdConstants.responseMarker, 0);
        return seconds > 0 ? seconds * 1000 : AdUtils.getCheckInterval(context);
    }

    static String getOptional(JSONObject json, String key) {
        // isNull is true for a missing key as well as a JSON null, so both give null. optString
        // alone would turn a JSON null into the text "null".
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Adds a request parameter before the last one (the time); a null value is left out.
     */
    static void addParam(List params, String name, String value) {
        if (value != null) {
            // Inserting at size() - 1 keeps the entry getRequestParams put last at the end of the
            // list. An empty list would give index -1 and throw.
            params.add(params.size() - 1, new BasicNameValuePair(name, value));
        }
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // A click report is sent without the network check, its answer is not read, and the
        // listener is not told.
        if (AdConstants.serviceActionClick.equals(intent.getStringExtra(AdConstants.keyServiceAction))) {
            List params = AdUtils.getRequestParams(this);
            addParam(params, AdConstants.keyAction, AdConstants.serviceActionClick);
            addParam(params, AdConstants.keyAdId, intent.getStringExtra(AdConstants.keyAdId));
            addParam(params, "creativeid", intent.getStringExtra("creativeid"));
            AdRequestBuilder.sendRequest(params, this);
            return;
        }
        // served stays false when the network is down or checkMessages throws, so the listener
        // still hears false for those cases.
        boolean served = false;
        if (AdUtils.isInternetAvailable(this, false)) {
            try {
                served = checkMessages(intent);
            } catch (Exception e) {
            }
        }
        if (AdManager.listener != null) {
            AdManager.listener.adServed(served);
        }
    }

    private boolean checkMessages(Intent intent) throws Exception {
        List params = AdUtils.getRequestParams(this);
        String action = intent.getStringExtra(AdConstants.keyAction);
        // An intent without an action extra asks as a plain message check.
        addParam(params, AdConstants.keyAction, action != null ? action : AdConstants.messageAction);
        addParam(params, AdConstants.keyChannel, intent.getStringExtra(AdConstants.keyChannel));
        addParam(params, AdConstants.keyType, intent.getStringExtra(AdConstants.keyType));
        addParam(params, AdConstants.keyEvent, intent.getStringExtra(AdConstants.keyEvent));
        // Test mode is always sent, as "true" or "false". The other extras are left out when they
        // are null.
        addParam(params, AdConstants.keyTestMode, String.valueOf(intent.getBooleanExtra(AdConstants.keyTestMode, false)));
        HttpEntity entity = AdRequestBuilder.sendRequest(params, this);
        if (entity == null) {
            return false;
        }
        // The body must be a JSON object; a parse failure throws back to doWakefulWork, which
        // reports false.
        JSONObject json = new JSONObject(EntityUtils.toString(entity));
        // The time is saved before the restart; in the tests, an answer of 120 seconds then shows
        // up as a 120000 ms repeating alarm.
        AdUtils.saveNextCheckTime(this, getNextMessageCheckTime(json, this));
        AdManager.reStartSDK(this);
        String type = getOptional(json, AdConstants.keyAdType);
        // An answer without an ad type delivers nothing and counts as not served.
        return type != null && deliver(json, type);
    }

    /**
     * Default channel: a notification whose tap reaches DeliveryReceiver1373234514. Banner: the
     * ACTION_MESSAGE broadcast. In-app: the ad activity, only while the app is in the foreground.
     * Every other channel: the ad activity.
     */
    private boolean deliver(JSONObject json, String type) {
        // Each top-level key is copied as text, so numbers and nested objects become their JSON
        // text.
        Bundle extras = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            extras.putString(key, json.optString(key));
        }
        String channel = getOptional(json, AdConstants.keyChannel);
        // A missing channel is treated as the default one.
        if (channel == null || AdConstants.channelDefault.equals(channel)) {
            Intent click = new Intent(this, DeliveryReceiver1373234514.class).setAction(type).putExtras(extras);
            // Request code 0 with FLAG_UPDATE_CURRENT means a later ad of the same type reuses
            // this pending intent with the new extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, click, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(this).setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle(extras.getString("title")).setContentText(extras.getString("text"))
                    .setContentIntent(pendingIntent).setAutoCancel(true).build();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        } else if (channel.startsWith(AdConstants.channelBanner)) {
            // startsWith lets any channel name beginning with channelBanner take this path.
            Intent message = new Intent(AdConstants.ACTION_MESSAGE);
            message.putExtra(AdConstants.EXTRA_AD, toBannerAd(json, this));
            sendBroadcast(message);
        } else if (AdConstants.channelInApp.equals(channel) && !(Foreground.get() != null && Foreground.get().isForeground())) {
            return false;
        } else {
            // NEW_TASK is needed because the activity is started from a service, not from an
            // activity.
            startActivity(new Intent(this, AdActivity.class).setAction(type).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return true;
    }

    /**
     * Missing numbers become 0 through optLong and optInt, and missing strings become null through
     * getOptional.
     */
    static BannerAd toBannerAd(JSONObject json, Context context) {
        BannerAd ad = new BannerAd();
        ad.setHost(AdConstants.serverUrl);
        ad.setNextmessagecheck(getNextMessageCheckTime(json, context));
        ad.setExpirytime(json.optLong("expirytime"));
        ad.setCreativeId(getOptional(json, "creativeid"));
        ad.setAdtype(getOptional(json, AdConstants.keyAdType));
        ad.setUrl(getOptional(json, "url"));
        ad.setPhonenumber(getOptional(json, "phonenumber"));
        ad.setSmsbody(getOptional(json, "smsbody"));
        ad.setAdchannel(getOptional(json, AdConstants.keyChannel));
        ad.setBannerurl(getOptional(json, "bannerurl"));
        ad.setBannerimageurl(getOptional(json, "bannerimageurl"));
        ad.setDirect(getOptional(json, "direct"));
        ad.setBannerWidth(json.optInt("bannerwidth"));
        ad.setBannerHeight(json.optInt("bannerheight"));
        ad.setUpgrade(getOptional(json, "upgrade"));
        return ad;
    }
}
