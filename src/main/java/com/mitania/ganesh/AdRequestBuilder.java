package com.mitania.ganesh;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends one request to the ad server: a POST of the form parameters. The answer is JSON.
 */
final class AdRequestBuilder {
    private AdRequestBuilder() {
    }

    /**
     * Returns the answer's entity, or null when the server can't be reached.
     */
    static HttpEntity sendRequest(List params, Context context) {
        try {
            HttpPost post = new HttpPost(AdConstants.serverUrl);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(post);
            return response.getEntity();
        } catch (Exception e) {
            return null;
        }
    }
}
