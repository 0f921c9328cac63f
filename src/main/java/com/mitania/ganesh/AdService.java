/*
 * Handles each intent on the IntentService worker thread: one whose action extra is "show" becomes
 * a POST to the ad server carrying the shown url, and any other is dropped.
 */
package com.mitania.ganesh;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;


/** Reports a shown ad link (ACTION_SHOW with EXTRA_URL) to the ad server. */
public class AdService extends IntentService {
	public AdService() {
		// The name is given to the worker thread.
		super("AdService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing action extra fails this test, so nothing is sent; the server's answer is
		// ignored.
		if (AdConstants.ACTION_SHOW.equals(intent.getStringExtra(AdConstants.EXTRA_ACTION))) {
			List params = AdUtils.getRequestParams(this);
			Service1373234514.addParam(params, AdConstants.keyAction, AdConstants.ACTION_SHOW);
			Service1373234514.addParam(params, AdConstants.EXTRA_URL, intent.getStringExtra(AdConstants.EXTRA_URL));
			AdRequestBuilder.sendRequest(params, this);
		}
	}
}
