package com.mitania.ganesh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating message-check alarm and hands its extras to the service.
 */
public class MessageReceiver1373234514 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, Service1373234514.class);
		service.putExtras(intent);
		context.startService(service);
	}
}
