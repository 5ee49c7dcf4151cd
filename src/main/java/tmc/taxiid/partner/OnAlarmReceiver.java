package tmc.taxiid.partner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.crashlytics.android.Crashlytics;

import tmc.taxiid.partner.data.Preferences_;

/**
 * Used for background gps: repeatedly wakes up the WakefullLocationService via the alarm manager
 */
public class OnAlarmReceiver extends BroadcastReceiver {

	public static final int PERIOD = 60000;

	public static long preventDOS = 0;
	
	@Override
	public synchronized void onReceive(final Context context, Intent intent) {	
		// try to prevent the alarm receiver from priming up tens of location request when more than 1 alarm manager fire at the same time
		long now = SystemClock.elapsedRealtime();
		// Alarms that fire within one second of the last started work are dropped, so several
		// alarms at once start only one location job.
		if (now - preventDOS > 1000) { // at most once a second
			WakefulIntentService.sendWakefulWork(context, WakefullLocationService.class);
			preventDOS = SystemClock.elapsedRealtime();
		}
		
		final Preferences_ preferences = new Preferences_(context);
		// only when we are not offline
		if(!"offline".equalsIgnoreCase(preferences.systemStatus().get())){
			// setup the next wakefull intent service wake up, with the custom period
			currentInterval = intent.getLongExtra("period",OnAlarmReceiver.currentInterval);
			setAlarm(context,currentInterval);
		}
	}
	
	public static long currentInterval = PERIOD;
	public static void setAlarm(final Context context, final long intervalInMillisInitial) {
		setAlarm(context, intervalInMillisInitial, intervalInMillisInitial);
	}
	
	/**
	 * The first alarm fires after intervalInMillisInitial, and each later alarm uses
	 * intervalInMillisNext. For example (60000, 1200) fires in 1.2 s and then every 60 s.
	 */
	public static void setAlarm(final Context context, final long intervalInMillisNext, final long intervalInMillisInitial) {
		AlarmManager mgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// pass the period on to the receiver, so it can schedule the following alarm
		Intent i=new Intent(context, OnAlarmReceiver.class);
		i.putExtra("period", intervalInMillisNext);
	    // Request code 0 gives the same PendingIntent as stopBackgroundGps, so cancelling either
	    // one removes the alarm set here; FLAG_UPDATE_CURRENT puts this period in its extras.
	    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			mgr.cancel(pi);
		} catch (Exception e) {
			Log.e("wakefull", "cancel", e);
			Crashlytics.logException(e);
		}
		// From API 19, set() may be delayed or batched, so setExact is used to keep the interval.
		if (Build.VERSION.SDK_INT >= 19) {
			mgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalInMillisInitial, pi);
		} else {
			mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalInMillisInitial, pi);
		}
	}
}
