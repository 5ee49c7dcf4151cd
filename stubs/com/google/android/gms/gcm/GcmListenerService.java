// Stand-in for Google Cloud Messaging's GcmListenerService: a push arrives as a start of the service with the push's extras.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * As Play services does, the message is handed to onMessageReceived on a background thread:
     * "from" is the sender, the other extras are the message's data.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any intent is a message here; the real service checks the action.
                    if (intent != null) {
                        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                        String from = data.getString("from");
                        data.remove("from");
                        onMessageReceived(from, data);
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        }, "GcmListenerService").start();
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
