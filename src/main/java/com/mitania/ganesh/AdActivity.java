/*
 * Reads the ad type and fields from its starting intent and picks the UI: an off-screen page
 * behind a progress dialog, an AlertDialog whose OK button runs a listener class, the messaging
 * app, or a WebView as content; an unknown type finishes at once. Clicks are reported by
 * reportClick, which starts Service1373234514. The handler made in onCreate is shared with the
 * listener and runnable classes, which post back to it, and a 30-second CloseRunnable bounds page
 * loading and the push box.
 */
package com.mitania.ganesh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * Shows the ad that a notification, a banner, an ad link or the service hands over. The intent's
 * action is the ad type and its extras are the ad's fields.
 */
public class AdActivity extends Activity {
    /**
     * Package-private so the helper listener and runnable classes in this package can use these
     * fields.
     */
    Handler handler;
    Runnable timeoutRunnable;
    Dialog loadingDialog;
    Dialog adDialog;
    WebView webView;
    boolean touchMoved;
    /**
     * Set only for the fullscreen type; a null value makes the parse in onAdClicked fail inside
     * its try, so nothing opens.
     */
    String clickData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the looper of the calling thread, the main thread, so everything posted to it
        // runs on the UI thread.
        handler = new Handler();

        Intent intent = getIntent();
        String type = intent.getAction();
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        String url = intent.getStringExtra("url");
        String packageName = intent.getStringExtra("package");

        if ("web".equals(type) || "market".equals(type)) {
            // The page loads out of sight; AdWebViewClient sends a store page to the store app.
            reportClick();
            // Cancelable is true, so Back cancels the dialog and CancelDialogListener runs; the
            // dismiss listener also runs on that path.
            loadingDialog = ProgressDialog.show(this, null, "Loading...", true, true, new CancelDialogListener(this));
            loadingDialog.setOnDismissListener(new DismissListener(this));
            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new AdWebViewClient(this, url, url));
            webView.loadUrl(url);
            timeoutRunnable = new CloseRunnable(this);
            // 30 * 1000 = 30,000 ms; CloseRunnable runs if nothing removes it first.
            handler.postDelayed(timeoutRunnable, 30 * 1000);
        } else if ("call".equals(type)) {
            DialClickListener dial = new DialClickListener(this, intent.getStringExtra("callback"), intent.getStringExtra("phonenumber"));
            // Only the exact string "true" skips the dialog; onClick gets a null dialog and which
            // 0, and the activity is not finished here.
            if ("true".equals(intent.getStringExtra("direct"))) {
                dial.onClick(null, 0);
                return;
            }
            adDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(text)
                    .setPositiveButton(android.R.string.ok, dial)
                    .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
                    .setOnCancelListener(new CancelDialogListener(this)).show();
        } else if ("sms".equals(type)) {
            reportClick();
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + intent.getStringExtra("phonenumber")));
            sms.putExtra("sms_body", intent.getStringExtra("smsbody"));
            try {
                // With no messaging app this throws; the error is swallowed and finish still runs,
                // so the activity never stays open.
                startActivity(sms);
            } catch (Throwable t) {
            }
            finish();
        } else if ("app".equals(type)) {
            JSONArray extras = null;
            try {
                // Malformed or missing JSON leaves extras null and the dialog is still shown.
                if (intent.getStringExtra("extras") != null) {
                    extras = new JSONArray(intent.getStringExtra("extras"));
                }
            } catch (Throwable t) {
            }
            adDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(text)
                    .setPositiveButton(android.R.string.ok, new ActivityLaunchClickListener(this, intent.getStringExtra("class"), packageName, extras, intent.getStringExtra("flags")))
                    .setNegativeButton(android.R.string.cancel, new DismissClickListener(this))
                    .setOnCancelListener(new CancelDialogListener(this)).show();
        } else if ("dialog".equals(type)) {
            DialogInterface.OnClickListener launch;
            // Either field is enough to pick the ad launcher; with neither the OK button goes
            // through the service listener.
            if (url != null || packageName != null) {
                launch = new AdLaunchClickListener(this, title, text, url, packageName);
            } else {
                launch = new ServiceLaunchClickListener(this, title, text);
            }
            adDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(text)
                    .setPositiveButton(android.R.string.ok, launch)
                    .setNegativeButton(android.R.string.cancel, new ExitClickListener(this))
                    .setOnCancelListener(new CancelDialogListener(this)).show();
        } else if ("fullscreen".equals(type)) {
            // In-app ad or ad wall: a tap on the page is the click and opens clickData.
            clickData = intent.getStringExtra("clickurl");
            // JavaScript is left off for this page, unlike the web and pushbox types.
            webView = new WebView(this);
            webView.setOnTouchListener(new TouchListener(this));
            webView.loadUrl(url);
            setContentView(webView);
        } else if ("pushbox".equals(type)) {
            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            // The page reaches PushBoxInterface as the global PushBox; only methods marked
            // @JavascriptInterface are visible to it.
            webView.addJavascriptInterface(new PushBoxInterface(), "PushBox");
            webView.loadDataWithBaseURL(null, intent.getStringExtra("html"), "text/html", "UTF-8", null);
            setContentView(webView);
            timeoutRunnable = new CloseRunnable(this);
            handler.postDelayed(timeoutRunnable, 30 * 1000);
        } else {
            // Also reached when the intent has no action.
            finish();
        }
    }

    /**
     * The counter is bumped before the service starts; putExtras copies every extra of the
     * starting intent, so an extra of the same name would overwrite the service action set just
     * above.
     */
    private void reportClick() {
        Intent intent = new Intent(this, Service1373234514.class);
        intent.putExtra(AdConstants.keyServiceAction, AdConstants.serviceActionClick);
        AdUtils.recordClick(this);
        intent.putExtras(getIntent());
        startService(intent);
    }

    /**
     * Reports first, then opens clickData; a failed start is swallowed and the activity stays
     * open.
     */
    void onAdClicked() {
        reportClick();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickData)));
        } catch (Throwable t) {
        }
    }

    /**
     * Opens the ad's app when it is installed, else its url.
     */
    void launchAd(String title, String text, String url, String packageName) {
        // getLaunchIntentForPackage returns null when the app is not installed or has no launcher
        // entry, so both that and a null package fall back to opening the url.
        Intent intent = packageName == null ? null : getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            showAdDialog(this, url, null);
            return;
        }
        startActivity(intent);
        finish();
    }

    /**
     * Tells the advertiser's callback url that the call was made, off the main thread.
     */
    void trackCallback(final String url) {
        // Network calls are not allowed on the main thread, hence the new thread; the answer and
        // any error are ignored.
        new Thread() {
            public void run() {
                try {
                    new DefaultHttpClient().execute(new HttpGet(url));
                } catch (Throwable t) {
                }
            }
        }.start();
    }

    /**
     * Without a message, title is the ad's url (a store or web page): opens it and finishes.
     * Otherwise shows the message; its button finishes.
     */
    static void showAdDialog(AdActivity activity, String title, String message) {
        if (message == null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(title));
                // Needed when the target should start in its own task rather than stack on this
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Throwable t) {
            }
            // Finishes whether or not the start worked.
            activity.finish();
            return;
        }
        activity.adDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new FinishClickListener(activity))
                .setOnCancelListener(new CancelDialogListener(activity)).show();
    }

    /** Called by the push box page's JavaScript as "PushBox". */
    class PushBoxInterface {
        /**
         * Keeps the outer activity so the posted runnables can reach its handler.
         */
        AdActivity activity = AdActivity.this;

        @JavascriptInterface
        public void close() {
            // JavaScript calls arrive on a WebView background thread, so the work is posted to the
            // main-thread handler instead of touching views here.
            activity.handler.post(new PushBoxCloseRunnable(this));
        }

        @JavascriptInterface
        public void launch(String adId, String url) {
            activity.handler.post(new PushBoxLaunchRunnable(this, adId, url));
        }
    }
}
