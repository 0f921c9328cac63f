/*
 * Runs on its own thread started by AdManager.startConverionTracking. It inserts a conversion
 * action into the request parameters, sends them, and reads the reply with each byte mapped to one
 * char. When the reply holds both the response marker and conversion data, it saves the next check
 * time and any conversion data; it then records the install, broadcasts the completion action and
 * clears AdManager.conversionInProgress.
 */
package com.mitania.ganesh;

import android.content.Intent;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Reports the conversion to the server and marks the current app version as installed.
 */
final class ConversionTrackingTask implements Runnable {

    public void run() {
        List nameVal = AdUtils.getRequestParams(AdManager.context);
        // Inserting at size - 1 puts the action before the last parameter, e.g. [a, b, c] becomes
        // [a, b, action, c]; the list must be non-empty.
        int index = nameVal.size() - 1;
        BasicNameValuePair token = new BasicNameValuePair(AdConstants.keyAction, AdConstants.conversionAction);
        nameVal.add(index, token);
        HttpEntity entity = AdRequestBuilder.sendRequest(nameVal, AdManager.context);
        try {
            InputStream inputStream = entity.getContent();
            StringBuffer stringBuffer = new StringBuffer();
            int readbyte;
            while ((readbyte = inputStream.read()) != -1) {
                stringBuffer.append((char) readbyte);
            }

            String inputString = stringBuffer.toString();
            // Both strings are looked for in the raw text before any JSON parsing; if either is
            // absent only the install is recorded.
            if (inputString.contains(AdConstants.responseMarker) && inputString.contains(AdConstants.conversionDataKey)) {
                JSONObject jsonObject = new JSONObject(inputString);
                Long duration = Long.valueOf(Service1373234514.getNextMessageCheckTime(jsonObject, AdManager.context));
                AdUtils.saveNextCheckTime(AdManager.context, duration);
                String redirect = Service1373234514.getOptional(jsonObject, AdConstants.conversionDataKey);
                if (redirect != null) {
                    AdUtils.saveConversionData(redirect, AdManager.context);
                }
            }
            // Runs whether or not the reply matched, but a read or parse error jumps past it to
            // the catch, leaving the version unrecorded.
            AdManager.recordInstall(AdManager.context);

            Intent intent = new Intent();
            intent.setAction(AdConstants.conversionCompleteAction);

            AdManager.context.sendBroadcast(intent);

        } catch (Exception e) {
        }
        AdManager.conversionInProgress = false;
    }
}
