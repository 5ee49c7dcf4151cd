/*
 * Turns an incoming push payload into a PushMessage and passes it to AppService.handlePushMessage.
 * Any error while reading the payload is logged and that message is dropped.
 */
package tmc.taxiid.partner;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import tmc.taxiid.partner.data.PushMessage;
import tmc.taxiid.partner.services.AppService;

/**
 * This service is the push notification receiver
 */
public class TaxiIDGCMListenerService extends GcmListenerService {

    public static final String TAG = "GCMReceiver";

    @Override
    public void onMessageReceived(String from, Bundle gcmData) {
        try {
            Log.e(TAG, "onMessageReceived: msg received");
            PushMessage msg = new PushMessage();

            msg.data = gcmData.getString("data");
            msg.title = gcmData.getString("title");
            // message_id is required: a missing or non-numeric value throws, the catch below logs
            // it, and the message is not handled.
            msg.message_id = Long.valueOf(gcmData.getString("message_id"));
            String ritIDStr = gcmData.getString("rit_id");
            // An absent or empty rit_id becomes 0.
            msg.rit_id = ritIDStr != null && !ritIDStr.isEmpty() ? Long.valueOf(ritIDStr) : 0l;
            msg.body = gcmData.getString("body");
            msg.sc = gcmData.getString("sc");
            msg.ss = gcmData.getString("ss");

            AppService.handlePushMessage(this, msg, TAG);
        } catch (Throwable t) {
            Log.e(TAG, "messageReceived", t);
        }
    }

}
