package com.mitania.ganesh;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks the ad server for an ad link in the background; the link is served with the answer, or
 * fails when there is no ad or no server.
 */
class LoadAdTask extends AsyncTask<String, Void, JSONObject> {
	final AdLink link;

	LoadAdTask(AdLink link) {
		this.link = link;
	}

	@Override
	protected JSONObject doInBackground(String... args) {
		try {
			List params = AdUtils.getRequestParams(link.activity);
			Service1373234514.addParam(params, AdConstants.keyAction, AdConstants.adLinkAction);
			HttpEntity entity = AdRequestBuilder.sendRequest(params, link.activity);
			return entity == null ? null : new JSONObject(EntityUtils.toString(entity));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		String url = json == null ? null : Service1373234514.getOptional(json, "url");
		if (url == null) {
			link.fail();
		} else {
			link.serve(Service1373234514.getOptional(json, AdConstants.keyAdId), url);
		}
	}
}
