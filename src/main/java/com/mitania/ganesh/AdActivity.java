package com.mitania.ganesh;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.webkit.WebView;

// SKELETON: to be written
public class AdActivity extends Activity {
    Handler handler;
    Runnable timeoutRunnable;
    Dialog loadingDialog;
    Dialog adDialog;
    WebView webView;
    boolean touchMoved;
    String clickData;

    void onAdClicked() {
    }

    void launchAd(String title, String text, String url, String packageName) {
    }

    void trackCallback(String url) {
    }

    static void showAdDialog(AdActivity activity, String title, String message) {
    }

    class PushBoxInterface {
        AdActivity activity = AdActivity.this;
    }
}
