/*
 * Base for intent services that keep the CPU awake while each queued intent is handled.
 * onStartCommand takes a process-wide partial wake lock before queuing the intent, and
 * onHandleIntent releases it once doWakefulWork returns or throws; with reference counting each
 * acquire is matched by one release.
 */
package com.mitania.ganesh;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

abstract class WakefulIntentService extends IntentService {
    private static volatile PowerManager.WakeLock wakeLock = null;
    static final String WAKE_LOCK_TAG = AdConstants.wakeLockTag;

    public WakefulIntentService(String name) {
        super(name);

        // With redelivery the system restarts the service with the same intent if the process dies
        // before the work completes.
        setIntentRedelivery(true);
    }

    protected abstract void doWakefulWork(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager.WakeLock lock = getWakeLock(this.getApplicationContext());

        lock.acquire();

        super.onStartCommand(intent, flags, startId);

        return (START_REDELIVER_INTENT);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getWakeLock(this.getApplicationContext());
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }

    /**
     * Lazily creates one lock shared by every subclass instance; synchronized so two first calls
     * cannot create two locks.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context ctxt) {
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) ctxt.getSystemService(POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
            wakeLock.setReferenceCounted(true);
        }

        return (wakeLock);
    }
}
