/*
 * Does the background work that each alarm triggers: it makes sure AppService is running, gets one
 * accurate location fix and then polls the server. If the app service is down, it only starts the
 * service and schedules the next alarm. Otherwise it asks LocationService for a single fix and
 * holds a shared wake lock until that fix arrives. It then runs doPoll on a background thread,
 * which holds the same lock until the REST call answers.
 */
package tmc.taxiid.partner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LocationService;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.PollService;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.RestService_;

public class WakefullLocationService extends WakefulIntentService {

	public WakefullLocationService() {
		super("WakefullLocationService");
	}

	/**
	 * One reference-counted partial wake lock for the whole process, created lazily under the
	 * class lock; every acquire needs its own release before the device may sleep.
	 */
	private static PowerManager.WakeLock lockStatic;
	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic==null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tmc.taxiid.partner.WakefullLocationService");
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	private AppService mAppService;

	@Override
	protected void doWakefulWork(Intent intent) {
		Log.d("wakefull", "doWakefulWork");
		if (AppService.getSharedInstance()==null)
			Application.startAppService(this, new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {}
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					if (service instanceof AppService.AppServiceBinder) {
						AppService.AppServiceBinder binder = (AppService.AppServiceBinder) service;
						// The next alarm fires 1200 ms from now and carries currentInterval, so
						// the alarms after it return to the normal period, 60000 ms by default.
						mAppService = binder.getAppService();
						// the app service is up now, so schedule the next alarm shortly
						OnAlarmReceiver.setAlarm(WakefullLocationService.this, OnAlarmReceiver.currentInterval, 1200);
					}
				}
			});
		else {
			final LocationService locService = LocationService.getInstance_(this);
			// A true result means a fix was requested, so the lock is acquired to keep the CPU
			// awake until onLocationChanged releases it. False means no fix will come, so the poll
			// runs at once.
			if (locService!=null && locService.requestOneSingleAccurateLocation(new LocationListener() {
				boolean revisiting= false;
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}
				@Override
				public void onProviderEnabled(String provider) {}
				@Override
				public void onProviderDisabled(String provider) {}
				@Override
				public void onLocationChanged(Location location) {
					// The listener may report more than one location; only the first triggers a
					// poll and releases the lock, which keeps acquires and releases paired.
					if (revisiting)
						return;
					revisiting = true;
					BackgroundExecutor.execute(new Runnable() {
						@Override
						public void run() {
							doPoll();
						}
					});
					PowerManager.WakeLock lock = getLock(getApplicationContext());
					if (lock.isHeld())
						try {
							lock.release();
						} catch (Exception e) {
							Log.e(getClass().getSimpleName(),"Exception when releasing wakelock", e);
						}
				}
			})) {
				getLock(getApplicationContext()).acquire();
			} else {
				doPoll();
			}
		}
	}

	private void doPoll() {
		final PowerManager.WakeLock lock = getLock(getApplicationContext());
		// Each poll adds one lock count, released by the REST callback or by the catch below.
		lock.acquire();
		
		final PollService pollService = PollService_.getInstance_(this);
		Log.d("wakefull", "doin datapoll from background");
		try {
			final RestService rest = RestService_.getInstance_(this);
			// Sends the login token, the last known speed, whether the app is in the foreground
			// and an origin tag with the poll; a successful result goes to PollService.
			rest.get("partnerAppPoll", new RestService.RestResultListener<PartnerPollRestResult>() {
				@Override
				public void onRestSuccess(HttpResponse response, PartnerPollRestResult result) {
					if (pollService!=null)
						pollService.handleDataPoll(response, result);
					
					if (lock.isHeld())
						try {
							lock.release();
						} catch (Exception e) {
							Log.e(getClass().getSimpleName(),"Exception when releasing wakelock", e);
						}
				}
				// A failed poll only releases the lock and is not retried.
				@Override
				public void onRestFailure(HttpResponse response, PartnerPollRestResult result, RestService.RestFailure failure) {
					if (lock.isHeld())
						try {
							lock.release();
						} catch (Exception e) {
							Log.e(getClass().getSimpleName(),"Exception when releasing wakelock", e);
						}
				}
			}, PartnerPollRestResult.class,
					LoginManager_.getInstance_(WakefullLocationService.this).getToken(),
					"speed", Double.toString(LocationService.getInstance_(WakefullLocationService.this).getBestLastLocation().getSpeed()),
					"fg", Boolean.toString(AppService.isAppInForeground()),
					"origin", "WakefullLocationService");
		} catch (Exception e) {
			// Any exception while building or sending the request is reported silently and the
			// lock taken above is released, so it is not left held.
			Application.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
			if (lock.isHeld())
				try {
					lock.release();
				} catch (Exception e2) {
					Log.e(getClass().getSimpleName(),"Exception when releasing wakelock", e2);
				}
		}
	}

}
