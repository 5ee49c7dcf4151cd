package tmc.taxiid.partner.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegisterIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = { "global" };
    private static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
    private static final String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";

    public RegisterIntentService() {
        super(TAG);
    }



    /**
     * Fetches a GCM token, sends it to the server and subscribes to TOPICS. The
     * SENT_TOKEN_TO_SERVER flag records whether all of this succeeded.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);

            Log.i(TAG, "GCM Registration Token received");

            // An exception from any step, including topic subscription, leaves the flag false,
            // even if the server already received the token.
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);

            // Remember whether the token has reached the server
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify UI that registration has completed
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        // Broadcast on both success and failure, so a listener must read SENT_TOKEN_TO_SERVER to
        // learn the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }







    /**
     * Registers the GCM token with the server through the login manager.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        LoginManager_.getInstance_(this).registerGCM(token);
    }

    private void sendUnregistrationToServer(String token) {
        LoginManager_.getInstance_(this).unregisterGCM(token);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        com.google.android.gms.gcm.GcmPubSub pubSub = com.google.android.gms.gcm.GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Each topic name becomes a path, for example "global" becomes "/topics/global".
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
