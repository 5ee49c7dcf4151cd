/*
 * Starts and stops the repeating background GPS alarm. startBackgroundGps sends a broadcast to
 * this receiver carrying the period. onReceive passes that period to OnAlarmReceiver.setAlarm
 * unless the stored system status is offline. stopBackgroundGps cancels the alarm.
 */
package tmc.taxiid.partner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tmc.taxiid.partner.data.Preferences_;

public class OnBootReceiver extends BroadcastReceiver {

	public static void startBackgroundGps(final Context context, final long period)
	{
		long periodMillis = period;
		// A period of 0 means the default, OnAlarmReceiver.PERIOD, which is 60000 ms.
		if (period == 0) {
			periodMillis = OnAlarmReceiver.PERIOD;
		}

		Intent intent = new Intent(context, OnBootReceiver.class);
		intent.putExtra("period", periodMillis);
		context.sendBroadcast(intent);
	}

	public static void stopBackgroundGps(final Context activity)
	{
		AlarmManager mgr=(AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		Intent i=new Intent(activity, OnAlarmReceiver.class);
		// Request code 0 and the same target class match the PendingIntent built in
		// OnAlarmReceiver.setAlarm, because extras are ignored when PendingIntents are matched, so
		// this cancels that alarm.
		PendingIntent pi = PendingIntent.getBroadcast(activity, 0, i, 0);
		try {
			mgr.cancel(pi);
		} catch (Exception e) {
			Log.e("wakefull", "cancel", e);
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {
        final Preferences_ preferences = new Preferences_(context);

        boolean skip = false;
        // If reading the status throws, skip stays false and the alarm is still set.
        try {
	        if("offline".equalsIgnoreCase(preferences.systemStatus().get()))
	        	skip = true;
		    } catch (Exception e) {
				e.printStackTrace();
			}

		if (skip) {
			Log.i("TAXIID_BOOT","we are offline, so let's not boot up background processes");
		}else{
			Log.i("TAXIID_BOOT","we are online so it seems, so let's do background gps tracking via AlarmService");
			OnAlarmReceiver.setAlarm(context,intent.getLongExtra("period",OnAlarmReceiver.PERIOD));
		}
	}
}
