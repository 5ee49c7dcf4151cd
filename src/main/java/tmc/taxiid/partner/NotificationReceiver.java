/*
 * Receives broadcasts and compares their action against a fixed set of push-message and ride
 * action names. It keeps the notification manager field, which the subclass NotificationReceiver_
 * fills in before this onReceive runs.
 */
package tmc.taxiid.partner;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

	NotificationManager mNotificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("tmc.taxiid.partner.c2dmMessage.getEmergencyCall")
				|| intent.getAction().equals("tmc.taxiid.partner.c2dmMessage.stopEmergencyCall")
				|| intent.getAction().equals("tmc.taxiid.partner.c2dmMessage.logout")
				|| intent.getAction().equals("tmc.taxiid.partner.c2dmMessage.getPersonalMessage")
				|| intent.getAction().equals("tmc.taxiid.partner.Ride.matched")) {
		}
		else if(intent.getAction().equals("tmc.taxiid.partner.Ride.waiting_for_time")){
		}
	}
}
