// Stand-in for CWAC's WakefulIntentService: an IntentService that keeps the CPU awake (a partial wake lock) while doWakefulWork runs.
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

    private static PowerManager.WakeLock sLock;

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (sLock == null) {
            PowerManager manager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
            sLock.setReferenceCounted(true);
        }
        return sLock;
    }

    /** Takes the wake lock, then starts the service; the lock is let go when the work is done. */
    public static void sendWakefulWork(Context context, Class<?> service) {
        getLock(context).acquire();
        context.startService(new Intent(context, service));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
