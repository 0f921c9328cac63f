package com.mitania.ganesh;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The loader thread's work: asks the ad server for a banner and posts the show, or a new try
 * after the check interval when there is none.
 */
class AdLoader implements Runnable {
	final BannerAdView1373234514 view;

	AdLoader(BannerAdView1373234514 view) {
		this.view = view;
	}

	public void run() {
		boolean served = false;
		try {
			List params = AdUtils.getRequestParams(view.context);
			Service1373234514.addParam(params, AdConstants.keyAction, AdConstants.messageAction);
			Service1373234514.addParam(params, AdConstants.keyChannel, AdConstants.channelBanner);
			Service1373234514.addParam(params, AdConstants.keyTestMode, String.valueOf(view.testMode));
			HttpEntity entity = AdRequestBuilder.sendRequest(params, view.context);
			if (entity != null) {
				JSONObject json = new JSONObject(EntityUtils.toString(entity));
				if (Service1373234514.getOptional(json, AdConstants.keyAdType) != null) {
					view.ad = Service1373234514.toBannerAd(json, view.context);
					view.loading = true;
					view.handler.post(new ShowAdRunnable(view));
					served = true;
				}
			}
		} catch (Exception e) {
		} finally {
			view.loaderThread = null;
		}
		if (!served) {
			view.handler.postDelayed(view.refreshRunnable, AdUtils.getCheckInterval(view.context));
		}
	}
}
