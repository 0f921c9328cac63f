/*
 * Holds one process-wide Foreground implementation chosen by API level: LegacyForeground below Ice
 * Cream Sandwich, and LifecycleForeground otherwise. init creates it and binds it to the
 * application only once, so later calls are ignored. get returns null until init has run.
 */
package com.mitania.ganesh;

import android.app.Application;
import android.os.Build;

public abstract class Foreground
{
	private static Foreground instance;

	protected static Foreground get()
	{
		return instance;
	}

	public static void init(Application application)
	{
		if (instance == null)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				instance = new LegacyForeground();
			} else
			{
				instance = new LifecycleForeground();
			}

			instance.setApplication(application);
		}
	}

	public abstract void setApplication(Application application);

	public abstract boolean isBackground();

	public abstract boolean isForeground();

	public abstract boolean enabled();
}
