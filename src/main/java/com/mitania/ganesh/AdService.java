package com.mitania.ganesh;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/** Reports a shown ad link (ACTION_SHOW with EXTRA_URL) to the ad server. */
public class AdService extends IntentService {
	public AdService() {
		super("AdService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (AdConstants.ACTION_SHOW.equals(intent.getStringExtra(AdConstants.EXTRA_ACTION))) {
			List params = AdUtils.getRequestParams(this);
			int last = params.size() - 1;
			params.add(last, new BasicNameValuePair(AdConstants.keyAction, AdConstants.ACTION_SHOW));
			params.add(last, new BasicNameValuePair(AdConstants.EXTRA_URL, intent.getStringExtra(AdConstants.EXTRA_URL)));
			AdRequestBuilder.sendRequest(params, this);
		}
	}
}
