package tmc.taxiid.partner.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class IDInstanceListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called when the InstanceID token is updated; registers again through RegisterIntentService.
     */
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegisterIntentService.class);
        startService(intent);
    }

}
