/*
 * Passes every broadcast it receives, without checking its action, to AdManager.bootComplete using
 * the application context.
 */
package com.mitania.ganesh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver1373234514 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {			
		AdManager.bootComplete(context.getApplicationContext());
	}
}
