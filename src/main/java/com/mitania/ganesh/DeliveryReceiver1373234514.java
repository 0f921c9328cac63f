/*
 * Relays each broadcast it receives to AdActivity, copying its action and extras and adding
 * whether internet access is available.
 */
package com.mitania.ganesh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeliveryReceiver1373234514 extends BroadcastReceiver
{

	protected static Context ctx;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean internet = AdUtils.isInternetAvailable(context, true);

		Intent newIntent = new Intent(context, AdActivity.class);
		newIntent.setAction(intent.getAction());
		newIntent.putExtras(intent);
		newIntent.putExtra(AdConstants.EXTRA_INTERNET, internet);
		// NEW_TASK is required because a receiver's context is not an Activity.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);
	}

}
