// Stand-in for Google Cloud Messaging's GcmPubSub: topic subscriptions, which the stand-in has nowhere to send.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private static final GcmPubSub sInstance = new GcmPubSub();

    public static GcmPubSub getInstance(Context context) {
        return sInstance;
    }

    /** No push service stands behind the stand-in, so the subscription has no visible effect. */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
    }
}
