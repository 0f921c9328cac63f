/*
 * Follows an ad's redirect chain inside a web view and hands the final destination to outside
 * apps. shouldOverrideUrlLoading captures app-store links as a market URI and stops them from
 * loading; when a page finishes, the market URI opens if one was captured, otherwise the fallback
 * URL, and the activity closes. A load error opens the fallback URL at once.
 */
package com.mitania.ganesh;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebViewClient extends WebViewClient {
    final AdActivity activity;
    private String fallbackUrl;
    private String baseUrl;
    /**
     * Set only by shouldOverrideUrlLoading; stays null until a store link is seen.
     */
    private String marketUrl;

    AdWebViewClient(AdActivity activity, String fallback, String base) {
        super();
        this.activity = activity;
        fallbackUrl = fallback;
        baseUrl = base;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Pages that finish after the activity is already closing are ignored, so a late callback
        // cannot launch a second app.
        if (activity.isFinishing()) {
            return;
        }
        if (marketUrl != null && marketUrl.length() > 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Throwable t) {
                // No app takes the market link, so the ad's URL opens below instead.
                marketUrl = null;
            }
        }
        if (marketUrl == null || marketUrl.length() == 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Throwable t) {
            }
        }
        activity.finish();
    }

    /**
     * On error the fallback opens whether or not a market URI was captured; if onPageFinished
     * follows, its isFinishing check stops a second launch.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable t) {
        }
        activity.finish();
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean retVal = true;

        if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
            marketUrl = "market://details?id=" + url.substring(("https://play.google.com/store/apps/details?id=").length());
        } else if (url.startsWith("market://details?id=")) {
            marketUrl = url;
        } else {
            // Other URLs return false so the web view loads them itself; store links return true
            // and are not loaded.
            retVal = false;
        }
        return retVal;
    }
}
