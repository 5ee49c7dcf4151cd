/*
 * Runs the app's long-lived background service. It takes in push messages and Rit data, either
 * directly when a running instance can be reached or through start intents that carry JSON or
 * Serializable extras, and routes each message by its data string to offer screens, polling,
 * location requests, notifications or logout. It keeps an ongoing foreground notification matched
 * to the poll service's system status. Open activities register and unregister themselves in a
 * weak-reference list, and that list drives reopening from the notification, dialogs and the
 * offline auto-close check. Accept, reject and time-entry calls record a per-Rit pending state in
 * a shared map, which later offer requests check before showing a screen again. The active Rit is
 * held in memory and reposted as a sticky EventBus event whenever it changes.
 */
package tmc.taxiid.partner.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.dao.Dao;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.openudid.OpenUDID_manager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.Constants;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.OnBootReceiver;
import tmc.taxiid.partner.TaxiIDGCMListenerService;
import tmc.taxiid.partner.activities.SplashScreenActivity;
import tmc.taxiid.partner.activities.main.MainActivity;
import tmc.taxiid.partner.activities.main.MainActivity_;
import tmc.taxiid.partner.activities.ritaanbod.ParallelRitAanbodActivity;
import tmc.taxiid.partner.activities.ritaanbod.RitAanbodActivity;
import tmc.taxiid.partner.activities.ritaanbod.RitAanbodActivity_;
import tmc.taxiid.partner.data.Car;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.DatabaseHelper;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.LangFileDatabaseHelper;
import tmc.taxiid.partner.data.PersonalMessage;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.PushMessage;
import tmc.taxiid.partner.data.RawDataListener;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.Rit.Status;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult.SystemStatus;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult.SystemStatusCode;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult.SystemStatusColor;
import tmc.taxiid.partner.data.jsonwrappers.ReserveringenRestResult.RitWrapper;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.FinishActivityEvent;
import tmc.taxiid.partner.events.OnActiveRitChange;
import tmc.taxiid.partner.events.RitstatusUpdateEvent;
import tmc.taxiid.partner.services.RestService.RestFailure;
import tmc.taxiid.partner.services.RestService.RestResultListener;

@EService
@SuppressLint("NewApi")
public class AppService extends OrmLiteBaseService<DatabaseHelper> {

	public static final String			STARTUP					= "tmc.taxiid.partner.STARTUP";
	public static final String			OPEN_VIA_NOTIFICATION	= "tmc.taxiid.partner.OPEN_VIA_NOTIFICATION";
	/**
	 * Soft reference to the running instance, set in onCreate next to hInstance.
	 */
	private static SoftReference<AppService>	sInstance;
	/**
	 * Strong reference to the most recently created instance, returned by getSharedInstance. It is
	 * null until onCreate runs, and nothing in this class clears it in onDestroy.
	 */
	private static AppService hInstance;
	private static Logger				sLogger					= org.slf4j.LoggerFactory.getLogger("AppService");
	// SharedPreference
	@Pref
	Preferences_						mPref;
	// services
	@Bean
	DataService							mDataService;
	/**
	 * Created lazily in onCreate, onAfterInject or getLocationService. onDestroy interrupts and
	 * stops it, then nulls the field. Other calls here go through LocationService.getInstance_
	 * instead of this field.
	 */
	private LocationService				mLocationService;
	@Bean
	RestService							mRestService;
	@SystemService
	AudioManager						mAudioManager;
	@SystemService
	PowerManager						mPowerManager;
	/**
	 * Built in onAfterInject with one stream on the system stream, so starting a new sound stops
	 * the one still playing.
	 */
	SoundPool							mSoundPool;

	@Bean
	LoginManager						mLoginManager;

	@Bean
	PollService							mPollService;
	// general
	private Rit							mActiveRit;
	/**
	 * True while a RitAanbodActivity is registered or right after an offer screen has been
	 * launched. The setActiveRitaanbod overloads and debugRitAanbod check it, so only one offer
	 * screen is opened at a time.
	 */
	private boolean						mRitAanbodOpen;
	/**
	 * Static flag raised by acceptRitStart, rejectRitStart and insertTimeStart. This class only
	 * ever sets it to true.
	 */
	public static boolean				ignoreNextDataPollResult;

	/**
	 * Cleared when any activity other than MainActivity registers, and on both close paths.
	 */
	public static boolean				isShowingMap;

	/**
	 * Set only by closeAppSerice, after stopSelf has been requested.
	 */
	public boolean						isStopped;

	/**
	 * Kept in registration order. The last entry is treated as the top activity when reopening
	 * from the notification and when showing the dispatchRefused dialog. register, unregister and
	 * auto-close lock on this list.
	 */
	protected ArrayList<WeakReference<BaseActivity>>	mOpenActivities			= new ArrayList<WeakReference<BaseActivity>>();

	/**
	 * Sample IDs returned by SoundPool.load in onAfterInject. They are used as handles for
	 * SoundPool.play.
	 */
	int									newRideSoundID;
	int									timeRideSoundID;

	/**
	 * Stream whose current and maximum volume makeASound reads.
	 */
	private final static int			sStreamOfChoice			= AudioManager.STREAM_SYSTEM;

	/**
	 * Wall-clock time of the last played sound in milliseconds. 0 means no sound has played yet.
	 */
	long								lastSoundPlayed			= 0;
	/**
	 * Uptime at onCreate. Auto-close schedules retries only once more than 20 s have passed since
	 * this moment.
	 */
	private long						mStartTime;
	private LangFileDatabaseHelper		mLangFileHelper;

	private int parallelRideSoundID;

	/**
	 * Maps rit_id to the driver's last local response state: "accept", "reject", "inserttime",
	 * "waiting_for_time", "aanbod" or a Status name. The first three block an offer screen from
	 * reopening for that Rit. Access is synchronized on the map itself.
	 */
	private HashMap<Long, String>		mPendingRitResponses	= new HashMap<Long, String>();

	/**
	 * Returns hInstance without checking whether the service has since been destroyed.
	 */
	public static AppService getSharedInstance() {
		return hInstance;
	}

	/**
	 * Finds a live service only through an Application or BaseActivity context; every other
	 * Context takes the intent path. Without a live service, the PushMessage is serialized to JSON
	 * with RestService.sMapper and sent as the "pushMessage" extra, and onStartCommand reads it
	 * back with the same mapper. Returns true when handled in-process, or when startService found
	 * the service. Returns false on a serialization error.
	 */
	public static boolean handlePushMessage(Context context, PushMessage pms, String sender) {
		boolean r = true;
		AppService as = null;
		if (context instanceof Application) {
			as = ((Application) context).getAppService();
		} else if (context instanceof BaseActivity) {
			as = Application.getAppService(context);
		}
		if (as != null) {
			as.handlePushMessageInternal(pms, sender);
		} else {
			ObjectMapper mapper = RestService.sMapper;

			try {
				Intent intent = new Intent(context, AppService_.class);
				intent.putExtra("pushMessage", mapper.writer().writeValueAsString(pms));
				intent.putExtra("origin", sender);
				// startService returns the started component's name, or null when the service
				// cannot be found; that null is what sets the result to false.
				r = (context.startService(intent) != null);
			} catch (JsonProcessingException e) {
				sLogger.error("error send PushMessage from {}", sender, e);
				r = false;
			}
		}
		return r;
	}

	/**
	 * Returns true only when a live service receives a matched or waiting_for_time Rit as an
	 * offer. An active status sets the active Rit by id and status, which may fetch it. Any other
	 * status clears the active Rit. Without a live service the Rit goes as the Serializable extra
	 * "rit". Then onStartCommand opens an offer only when getTimetoaccept is above 0, and the
	 * result reflects only whether startService succeeded.
	 */
	public static boolean handleRitAanbod(Context context, Rit rit) {
		boolean r = false;
		AppService as = null;
		if (context instanceof Application) {
			as = ((Application) context).getAppService();
		} else if (context instanceof BaseActivity) {
			as = Application.getAppService(context);
		}
		if (as != null) {
			Log.e("TIMETOACCEPT", "AppService.handleRitAanbod (live appservice)  rit id: " + rit.rit_id + "  " + rit.timetoaccept + " -- " + rit.getTimetoaccept());
			if (rit.status == Rit.Status.matched || rit.status == Rit.Status.waiting_for_time) {
				as.setActiveRitaanbod(rit);
				r = true;
			} else if (Rit.isActief(rit.status)) {
				as.setActiveRit(rit.rit_id, rit.status);
			} else {
				as.setActiveRit(null);
			}
		} else {
			try {
				Log.e("TIMETOACCEPT", "AppService.handleRitAanbod (starting appservice)  rit id: " + rit.rit_id + "  " + rit.timetoaccept + " -- " + rit.getTimetoaccept());
				Intent intent = new Intent(context, AppService_.class);
				intent.putExtra("rit", rit);
				r = (context.startService(intent) != null);
			} catch (Exception e) {
				sLogger.error("error send RitAanbod", e);
			}
		}
		return r;
	}

	/**
	 * Starts the OpenUDID sync first because getUDID blocks until it finishes. The scheduled pool
	 * lets the delayed BackgroundExecutor.execute calls in autoCloseAppIfNeeded run after their
	 * 3000 ms wait.
	 */
	public void onCreate() {
		super.onCreate();
		OpenUDID_manager.sync(this);
		// enabled for using scheduled executor
		BackgroundExecutor.setExecutor(Executors.newScheduledThreadPool(5));
		sInstance = new SoftReference<AppService>(this);
		hInstance = this;
		// Registering lets the onEventMainThread handlers receive RitstatusUpdateEvent and
		// OnActiveRitChange. onDestroy unregisters it.
		EventBus.getDefault().register(this);
		if (mLocationService == null) {
			mLocationService = new LocationService(this);
		}
		Crashlytics.log("AppService.onCreate()");
		mStartTime = SystemClock.uptimeMillis();
	};

	/**
	 * Runs once the injected beans and preferences are set, so mPref and mPollService can be used
	 * here. A missing stored status reads as "unknown". Only a stored name outside
	 * SystemStatusCode throws IllegalArgumentException; it is then replaced by free, both in the
	 * poll service and in the preference. Any other failure is reported silently.
	 */
	@AfterInject
	void onAfterInject() {
		if (mLocationService == null) {
			mLocationService = new LocationService(this);
		}
		mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		newRideSoundID = mSoundPool.load(this, R.raw.tuut, 1);
		parallelRideSoundID = mSoundPool.load(this, R.raw.tuut2, 1);
		timeRideSoundID = mSoundPool.load(this, R.raw.ping, 1);

		try {
			SystemStatusCode ssc;
			try {
				ssc = SystemStatusCode.valueOf(mPref.systemStatus().getOr("unknown"));
			} catch (IllegalArgumentException iae) {
				ssc = SystemStatusCode.free;
				mPref.systemStatus().put(String.valueOf(ssc));
			}
			mPollService.setStatus(ssc);
		} catch (Exception e) {
			Application.getErrorReporter().handleSilentException(e);
		}
	}

	/**
	 * Looks up a translated text in the language database. On SQLException the key itself is
	 * returned, so callers still get a usable string.
	 */
	public String getString(String key) {
		String string = key;
		try {
			string = getLangFileHelper().getString(key);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Synchronized so concurrent first calls open only one helper. The helper stays open until
	 * onDestroy releases it.
	 */
	public synchronized LangFileDatabaseHelper getLangFileHelper() {
		if (mLangFileHelper == null) {
			mLangFileHelper = LangFileDatabaseHelper.OpenHelperManager.getHelper(this, LangFileDatabaseHelper.class);
		}
		return mLangFileHelper;
	}

	/**
	 * Releases the language helper, stops the location service and unregisters from EventBus, in
	 * that order.
	 */
	public void onDestroy() {
		super.onDestroy();
		Crashlytics.log("AppService.onDestroy()");
		if (mLangFileHelper != null) {
			LangFileDatabaseHelper.OpenHelperManager.releaseHelper();
			mLangFileHelper = null;
		}
		if (mLocationService != null) {
			mLocationService.interrupt();
			mLocationService.stopSelf();
			mLocationService = null;
		}
		EventBus.getDefault().unregister(this);
	};

	/**
	 * Each bind gets a new binder wrapping this instance, so bound clients can call the service's
	 * methods directly.
	 */
	public IBinder onBind(Intent intent) {
		return new AppServiceBinder(this);
	}

	/**
	 * Appends a weak reference so a finished activity can still be garbage collected. A
	 * RitAanbodActivity marks the offer as open.
	 */
	public void registerActivity(BaseActivity activity) {
		synchronized (mOpenActivities) {
			mOpenActivities.add(new WeakReference<BaseActivity>(activity));
		}
		if (activity instanceof RitAanbodActivity) {
			setRitAanbodOpen(true);
		}
		if (activity instanceof MainActivity == false) {
			isShowingMap = false;
		}
	}

	/**
	 * Scans from the end and removes only the most recent entry for this activity. Because the
	 * list may now be empty, it then starts the auto-close chain at attempt 0 of 7.
	 */
	public void unregisterActivity(BaseActivity activity) {
		synchronized (mOpenActivities) {
			for (int i = mOpenActivities.size() - 1; i >= 0; i--) {
				if (mOpenActivities.get(i) != null && mOpenActivities.get(i).get() == activity) {
					mOpenActivities.remove(i);
					break;
				}
			}
		}
		if (activity instanceof RitAanbodActivity) {
			setRitAanbodOpen(false);
		}
		autoCloseAppIfNeeded(0, 7);
	}

	/**
	 * Defaults to offline. The stored status decides unless it is unknown; in that case the poll
	 * service's live status is used. Example: stored "free" gives false, while stored "unknown"
	 * with a live offline status gives true. Any exception, such as a stored name outside the
	 * enum, leaves the result true.
	 */
	private boolean isOffline() {
		if (mPref == null) {
			// Covers calls made before preference injection has happened.
			mPref = new Preferences_(this);
		}
		String systemStatus = mPref.systemStatus().getOr("unknown");
		boolean offline = true;
		try {
			SystemStatusCode ssc = SystemStatusCode.valueOf(systemStatus);
			if (ssc != SystemStatusCode.unknown) {
				if (ssc != SystemStatusCode.offline) {
					offline = false;
				}
			} else {
				if (PollService_.getInstance_(this).getSystemStatus().code != SystemStatusCode.offline) {
					offline = false;
				}
			}
		} catch (Exception e) {

		}
		return offline;

	}

	/**
	 * Closes the service only when no activity is registered and isOffline holds, and it checks
	 * both again on every attempt. Called with (0, 7), each attempt below 7 schedules the next one
	 * 3 s later, and attempt 7 calls closeAppSerice. That is roughly 21 s of staying empty and
	 * offline. Inside the first 20 s after onCreate no retry is scheduled, and the chain simply
	 * ends.
	 */
	private void autoCloseAppIfNeeded(final int tryIndex, final int maxTries) {
		Log.e("AUTOCLOSE", "trying to close app (" + tryIndex + "/" + maxTries + ")  mOpenActivities == " + (mOpenActivities == null ? "null" : mOpenActivities.size()) + "status == "
				+ getPollService().getSystemStatus().code);
		synchronized (mOpenActivities) {
			if (mOpenActivities != null && mOpenActivities.size() == 0 && isOffline()) {
				Log.e("AUTOCLOSE", "we're offline   mOpenActivities == " + (mOpenActivities == null ? "null" : mOpenActivities.size()));
				if (tryIndex >= maxTries) {
					Log.e("AUTOCLOSE", "closing app   mOpenActivities == " + (mOpenActivities == null ? "null" : mOpenActivities.size()));
					closeAppSerice();
				} else {
					long nTime = SystemClock.uptimeMillis() - mStartTime;
					if (mStartTime != 0 && nTime > 20000) {
						Log.e("AUTOCLOSE", "retry closing app   mOpenActivities == " + (mOpenActivities == null ? "null" : mOpenActivities.size()));
						BackgroundExecutor.execute(new Runnable() {
							public void run() {
								if (tryIndex <= maxTries) {
									autoCloseAppIfNeeded(tryIndex + 1, maxTries);
								}
							}
						}, 3000);
					}
				}
			}
		}
	}

	/**
	 * Opens the main screen without extra intent data.
	 */
	public void startApp(BaseActivity caller) {
		startApp(caller, null);
	}

	/**
	 * Static entry point. It prefers hInstance and falls back to the Application lookup. When
	 * neither gives a service, nothing is started.
	 */
	public static void startAppANew(BaseActivity caller, Bundle extras) {
		if (getSharedInstance() != null) {
			getSharedInstance().startApp(caller, extras);
		} else {
			AppService as = Application.getAppService(caller);
			if (as != null) {
				as.startApp(caller, extras);
			}
		}
	}

	/**
	 * Starts MainActivity as a new single-top task. The intent built here has no extras yet, so
	 * the given extras are added through putExtras. Polling is turned on unless the status is
	 * offline, and then the foreground notification is rebuilt.
	 */
	public void startApp(BaseActivity caller, Bundle extras) {
		Intent intent = new Intent(this, MainActivity_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		if (extras != null) {
			if (intent.getExtras() != null) {
				intent.getExtras().putAll(extras);
			} else {
				intent.putExtras(extras);
			}
		}

		// Only splash and parallel-offer callers are finished; any other caller stays in its task.
		if (caller instanceof SplashScreenActivity) {
			caller.finish();
		} else if (caller instanceof ParallelRitAanbodActivity) {
			caller.finish();
		}

		startActivity(intent);
		if (mPollService.getSystemStatus().code != PartnerPollRestResult.SystemStatusCode.offline) {
			mPollService.setDataPollingOn(true);
		}
		updateForegroundNotification(mPollService.getSystemStatus(), mLoginManager.mDriver, mLoginManager.getCurrentCar());
	}

	/**
	 * Skips events this service posted itself. For all others it rebuilds the notification and
	 * reports failures silently.
	 */
	public void onEventMainThread(RitstatusUpdateEvent event) {
		if (!event.didIDoThat(this)) {
			try {
				updateForegroundNotification();
			} catch (Exception e) {
				Application.getErrorReporter().handleSilentException(e);
			}
		}
	}

	/**
	 * An event from elsewhere that carries no active Rit also clears this service's active Rit,
	 * which posts a fresh sticky event. The notification is then rebuilt.
	 */
	public void onEventMainThread(OnActiveRitChange event) {
		if (!event.didIDoThat(this)) {
			try {
				if (!event.hasActiveRit()) {
					setActiveRit(null);
				}
				updateForegroundNotification();
			} catch (Exception e) {
				Application.getErrorReporter().handleSilentException(e);
			}
		}

	}

	/**
	 * Reads the current status, driver and car from the poll service and login manager, and
	 * reports any failure silently.
	 */
	void updateForegroundNotification() {
		try {
			updateForegroundNotification(mPollService.getSystemStatus(), mLoginManager.mDriver, mLoginManager.getCurrentCar());
		} catch (Exception e) {
			Application.getErrorReporter().handleSilentException(e);
		}
	}

	@SuppressLint("InlinedApi")
	void updateForegroundNotification(SystemStatus status, Driver_ driver, Car car) {
		try {
			if (status.code == SystemStatusCode.offline) {
				stopForeground(true);
				if (mPollService != null) {
					mPollService.setDataPollingOn(false);
					mPollService.setTaxiMarkerPollingOn(false);
				}
				OnBootReceiver.stopBackgroundGps(this);
				autoCloseAppIfNeeded(0, 7);
			} else {
				String ticker;
				final int FOREGROUND_ID = 1;
				StringBuilder statusText = new StringBuilder();

				Intent intent = new Intent(this, AppService_.class);

				intent.putExtra("persistantApp", true);
				// Request code 0 and no flags, so every rebuild reuses the same pending intent to
				// this service.
				PendingIntent pIntent = PendingIntent.getService(this, 0, intent, 0);

				// Vraag om data
				if (mPollService != null) {
					mPollService.setDataPollingOn(true);
				}

				if (status.color == SystemStatusColor.green) {
				} else if (status.color == SystemStatusColor.red) {
				} else if (status.color == SystemStatusColor.grey) {
				}

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.statusbar)
						.setContentTitle(getString("scherm_taxiid_titel"));

				// The status text key is translated and split on ':'. Only text after the first
				// colon gets the colour. Example: "A:B:C" with green gives "A:<font
				// color='green'>B:C</font>". String.split drops trailing empty parts, so "A:"
				// gives one part and is coloured whole.
				String status_button_text = getString(status.status_button_text);
				if (status_button_text != null) {
					String[] split = status_button_text.split(":");
					if (split.length == 1) {
						statusText.append(String.format("<font color='%s'>%s</font>", status.color, status_button_text));
					} else {
						// only the part after the first ':' gets the status color
						ArrayList<String> toPrint = new ArrayList<String>();
						for (int i = 1; i < split.length; i++) {
							toPrint.add(split[i]);
						}

						String coloredPart = TextUtils.join(":", toPrint);
						statusText.append(String.format("%s:<font color='%s'>%s</font>", split[0], status.color, coloredPart));
					}
				}

				mBuilder.setContentIntent(pIntent);

				// With an active Rit, a second line holds the departure and arrival text.
				// Html.fromHtml ignores plain newlines, so each "\n" gets a "<br>" first.
				// BigTextStyle shows the full text when the notification is expanded.
				if (getActiveRit() != null) {
					ticker = getString("notification_status_active") + ": " + getActiveRit().getTickerText();
					mBuilder.setTicker(ticker);
					statusText.append("\n").append(getActiveRit().getContentText("<b>" + getString("departure_prefix") + ":</b> ", "<b>" + getString("arrival_prefix") + ":</b> "));
					Spanned toShow = Html.fromHtml(statusText.toString().replace("\n", "<br>\n"));
					mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(toShow));
					mBuilder.setContentText(toShow);
					mBuilder.setSmallIcon(R.drawable.statusbar_actief);
				} else {
					mBuilder.setContentText(Html.fromHtml(statusText.toString()));
				}
				// An occupied status also uses the active icon, even when there is no active Rit.
				if (status.code == SystemStatusCode.occupied) {
					mBuilder.setSmallIcon(R.drawable.statusbar_actief);
				}
				Notification notification = mBuilder.build();
				// These flags stop the user from swiping the notification away.
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				// Wakes the shared LocationService into foreground mode when isAlive reports
				// false.
				if (!LocationService.getInstance_(this).isAlive()) {
					LocationService.getInstance_(this).setForeground(true);
				}

				startForeground(FOREGROUND_ID, notification);

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes every registered activity that still exists and clears the list. It then stops
	 * polling and puts location in offline mode. FinishActivityEvent reaches activities listening
	 * on the bus. Background GPS, foreground state and the service itself are stopped last.
	 */
	public void closeApp(BaseActivity caller) {
		for (WeakReference<BaseActivity> wbact : mOpenActivities) {
			if (wbact != null && wbact.get() != null) {
				wbact.get().finish();
			}
		}
		mOpenActivities.clear();

		if (mPollService != null) {
			mPollService.setDataPollingOn(false);
			mPollService.setTaxiMarkerPollingOn(false);
		}

		isShowingMap = false;
		LocationService.getInstance_(this).setForeground(false);
		LocationService.getInstance_(this).setMode(LocationService.Mode.BaseMode.OFFLINE);
		EventBus.getDefault().post(new FinishActivityEvent());
		OnBootReceiver.stopBackgroundGps(this);
		stopForeground(true);
		stopSelf();
	}

	/**
	 * Used by auto-close when nothing is open. Unlike closeApp it finishes no activities and posts
	 * no FinishActivityEvent, but it does set isStopped.
	 */
	public void closeAppSerice() {
		if (mPollService != null) {
			mPollService.setDataPollingOn(false);
			mPollService.setTaxiMarkerPollingOn(false);
		}
		isShowingMap = false;
		OnBootReceiver.stopBackgroundGps(this);
		LocationService.getInstance_(this).setForeground(false);
		LocationService.getInstance_(this).setMode(LocationService.Mode.BaseMode.OFFLINE);
		stopForeground(true);
		stopSelf();
		isStopped = true;
	}

	/**
	 * Here "foreground" means at least one activity is registered with the shared instance.
	 * Without an instance, or on any exception, it returns false.
	 */
	public static boolean isAppInForeground() {
		boolean r = false;
		try {
			if (getSharedInstance() != null) {
				r = getSharedInstance().isAppOpen();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Application.getErrorReporter().handleSilentException(e);
		}
		return r;
	}

	public boolean isAppOpen() {
		return mOpenActivities.size() != 0;
	}

	public boolean isRitAanbodOpen() {
		return mRitAanbodOpen;
	}

	public void setRitAanbodOpen(boolean mRitAanbodOpen) {
		this.mRitAanbodOpen = mRitAanbodOpen;
	}

	/**
	 * Returned by onBind, so a bound client gets the service object and can call it directly.
	 */
	public static class AppServiceBinder extends Binder {
		private AppService	mService;

		public AppServiceBinder(AppService service) {
			mService = service;
		}

		public AppService getAppService() {
			return mService;
		}
	}

	/**
	 * Blocks the calling thread, checking every 100 ms until the OpenUDID sync started in onCreate
	 * has finished. There is no timeout. An interrupt is printed and the wait goes on.
	 */
	public String getUDID() {
		while (OpenUDID_manager.isInitialized() == false) {
			try {
				java.lang.Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String openUDID = OpenUDID_manager.getOpenUDID();
		return openUDID;
	}

	/**
	 * Checks four intent kinds in this order, and only the first match runs: a JSON "pushMessage",
	 * a Serializable "rit", a "rit_id" with status and time, or the notification's "persistantApp"
	 * flag. A null intent, as on a sticky restart, matches none of them.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("pushMessage")) {
			try {
				// Mirrors the serialization in handlePushMessage. A message that cannot be parsed
				// is logged, reported and dropped.
				PushMessage pms = RestService.sMapper.readValue(intent.getStringExtra("pushMessage"), PushMessage.class);
				handlePushMessageInternal(pms, intent.getStringExtra("origin"));
			} catch (JsonParseException e) {
				sLogger.error("error receiving PushMessage from {}", intent.getStringExtra("origin"), e);
				Application.getErrorReporter().handleSilentException(e);
			} catch (JsonMappingException e) {
				sLogger.error("error receiving PushMessage from {}", intent.getStringExtra("origin"), e);
				Application.getErrorReporter().handleSilentException(e);
			} catch (IOException e) {
				sLogger.error("error receiving PushMessage from {}", intent.getStringExtra("origin"), e);
				Application.getErrorReporter().handleSilentException(e);
			}
		} else if (intent != null && intent.hasExtra("rit")) {
			Rit rit = (Rit) intent.getSerializableExtra("rit");
			Log.e("TIMETOACCEPT", "AppService.onStartCommand (starting appservice)  rit id: " + rit.rit_id + "  " + rit.timetoaccept + " -- " + rit.getTimetoaccept());
			// Only offers with time left to accept are opened.
			if (rit != null && rit.getTimetoaccept() > 0) {
				setActiveRitaanbod(rit);
			}
		} else if (intent != null && intent.hasExtra("rit_id")) {
			// A rit_id of 0 is treated as no id at all.
			final long rit_id = intent.getLongExtra("rit_id", 0);
			final Status ritstatus = (Status) intent.getSerializableExtra("ritstatus");
			final int timetoaccept = intent.getIntExtra("timetoaccept", 0);

			if (rit_id != 0) {
				// A locally stored Rit with time left opens an offer using the intent's status and
				// time. Otherwise the Rit is fetched. A list result is saved with createOrUpdate
				// and then offered. A result without a list re-reads the local copy and uses the
				// intent's values. A failure is ignored.
				Rit rit = mDataService.getRit(rit_id);
				if (rit != null && rit.getTimetoaccept() > 0) {
					setActiveRitaanbod(rit_id, ritstatus, timetoaccept);

				} else {
					mDataService.fetchRit(new RawDataListener<Rit>() {

						@Override
						public void onDataUpdateSuccess(Class<?> caller, List<Rit> result) {
							if (result != null && result.size() >= 1) {

								try {
									Dao<Rit, Long> dao = mDataService.getDatabaseHelper().getDao(Rit.class);
									dao.createOrUpdate(result.get(0));
								} catch (Exception e) {
									Application.getErrorReporter().handleSilentException(e);
								}

								setActiveRitaanbod(result.get(0));
							}
						}

						@Override
						public void onDataUpdateSuccess(Class<?> caller) {
							Rit rit = mDataService.getRit(rit_id);
							if (rit != null) {
								setActiveRitaanbod(rit_id, ritstatus, timetoaccept);
							}
						}

						@Override
						public void onDataUpdateFailure(Class<?> caller, HttpResponse response, RestResult result, RestFailure failure) {

						}
					}, rit_id, this);
				}
			}
		} else if (intent != null && intent.getBooleanExtra("persistantApp", false)) {

			// Reached from a tap on the foreground notification. With nothing registered it opens
			// MainActivity. Otherwise it relaunches the class of the last registered activity with
			// CLEAR_TOP, so an existing instance comes to the front.
			if (mOpenActivities.size() == 0) {
				startActivity(MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP).get());
			} else {
				Activity lact = mOpenActivities.get(mOpenActivities.size() - 1).get();
				Intent reopenIntent = new Intent(this, lact.getClass());
				reopenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(reopenIntent);
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Stores the screen and subscreen preferences first, even for duplicate messages. The
	 * message_id in the PushMessage table is used to detect duplicates. The message is stored with
	 * createIfNotExists only after handling and acknowledgement, so a SQLException leaves it
	 * unrecorded and a later copy is processed again.
	 */
	private void handlePushMessageInternal(final PushMessage pms, String origin) {
		if (sLogger.isDebugEnabled() && pms != null) {
			sLogger.debug("handle push message {} from {} -> {}, {} scherm: {}", pms.message_id, origin, pms.data, pms.loc_args, pms.sc, pms.ss);
		}
		if (pms != null) {
			boolean alreadyProcessed = false;
			boolean processResult = false;

			mPref.screen().put(pms.sc);
			mPref.subscreen().put(pms.ss);

			try {
				Dao<PushMessage, Long> pmd = getHelper().getDao(PushMessage.class);
				alreadyProcessed = pmd.idExists(pms.message_id);

				// getReserveringen is checked before alreadyProcessed, but it still requires a
				// message that has not been seen. Every type after the alreadyProcessed branch is
				// skipped for duplicates. The forced poll uses a case-sensitive origin check,
				// while the acknowledgement below ignores case.
				if (pms.data.equalsIgnoreCase("getReserveringen") && !alreadyProcessed) {
					if (pms.rit_id != 0) {
						setActiveRitaanbod(pms.rit_id);
					}
					if (TaxiIDGCMListenerService.TAG.equals(origin)) {
						mPollService.forceDataPollUpdate();
					}
					processResult = true;
				} else if (alreadyProcessed) {
					processResult = false;
				} else if (pms.data.equalsIgnoreCase("partnerAppPoll")) {

					mPollService.forceDataPollUpdate();
					processResult = true;
				} else if (pms.data.equalsIgnoreCase("getPersonalMessage")) {

					// Once the fetch succeeds, an open app receives a broadcast; otherwise a
					// notification is shown. The notification id is message_id cast to int, which
					// keeps only the low 32 bits.
					mDataService.fetchPersonalMessage(new DataListener() {
						@Override
						public void onDataUpdateSuccess(Class<?> caller) {
							if (isAppOpen()) {
								Constants.sendBroadcastPersonalMessage(AppService.this, pms.message_id);
							} else {
								PersonalMessage pm = mDataService.getPersonalMessage(pms.message_id);

								NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext()).setSmallIcon(R.drawable.statusbar).setContentTitle(pm.title)
										.setContentText(pm.message);
								// Creates an explicit intent for an Activity
								// in your app
								Intent resultIntent = new Intent(getBaseContext(), MainActivity_.class);

								// The stack builder object will contain an
								// artificial back stack for the
								// started Activity.
								// This ensures that navigating backward from
								// the Activity leads out of
								// your app to the Home screen.
								TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
								// Adds the back stack for the Intent (but not
								// the Intent itself)
								stackBuilder.addParentStack(MainActivity_.class);
								// Adds the Intent that starts the Activity to
								// the top of the stack
								stackBuilder.addNextIntent(resultIntent);
								PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
								mBuilder.setContentIntent(resultPendingIntent);
								mBuilder.setAutoCancel(true);
								mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

								NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								// mId allows you to update the notification
								// later on.
								mNotificationManager.notify((int) pms.message_id, mBuilder.build());
							}
						}

						@Override
						public void onDataUpdateFailure(Class<?> caller, HttpResponse response, RestResult result, RestFailure failure) {

						}
					}, mLoginManager.getToken(), pms.message_id);
					// Counted as processed as soon as the fetch is requested, whatever the fetch's
					// outcome.
					processResult = true;
				} else if (pms.data.equalsIgnoreCase("getEmergencyCall")) {
					processResult = false;
				} else if (pms.data.equalsIgnoreCase("stopEmergencyCall")) {
					processResult = false;
				} else if (pms.data.equalsIgnoreCase("updateCarGPS")) {
					// Asks for one accurate fix without a callback.
					LocationService.getInstance_(this).requestOneSingleAccurateLocation(null);
					processResult = true;

				} else if (pms.data.equalsIgnoreCase("logout")) {

					// A stored PersonalMessage for this id is preferred as the logout reason. The
					// PushMessage itself is used when there is none.
					PersonalMessage pm = mDataService.getPersonalMessage(pms.message_id);
					if (pm == null) {
						mLoginManager.forceLogout(pms);
					} else {
						mLoginManager.forceLogout(pm);
					}
					processResult = true;

				} else if (pms.data.equalsIgnoreCase("startBroadcastDispatch")) {
					// A broadcast offer needs a rit_id. Without one it is reported and
					// acknowledged as not processed.
					if (pms.rit_id != 0) {
						openParallelRitAanbod(pms.rit_id);
						processResult = true;
					} else {
						Application.getInstance().getErrorReporter().handleSilentException(new RuntimeException("startBroadcastDispatch heeft geen rit_id!"));
						processResult = false;
					}

				} else if (pms.data.equalsIgnoreCase("dispatchRefused")) {

					// When the app is open, the dialog is attached to the last registered
					// activity, and OK opens MainActivity with action "dispatchRefused". Otherwise
					// a notification carries the same action and the message body. Either way the
					// result stays false.
					if (isAppOpen()) {

						new AlertDialog.Builder(mOpenActivities.get(mOpenActivities.size() - 1).get()).setMessage(pms.body).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent dialogIntent = new Intent(AppService.this, MainActivity_.class);
								dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								dialogIntent.putExtra("action", "dispatchRefused");
								startActivity(dialogIntent);

							}
						}).show();

					} else {

						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext()).setSmallIcon(R.drawable.statusbar).setContentTitle("Dispatch Refused")
								.setContentText(pms.body);
						// Creates an explicit intent for an Activity in your
						// app
						Intent resultIntent = new Intent(getBaseContext(), MainActivity_.class);
						resultIntent.putExtra("action", "dispatchRefused");
						resultIntent.putExtra("message", pms.body);

						// The stack builder object will contain an artificial
						// back stack for the
						// started Activity.
						// This ensures that navigating backward from the
						// Activity leads out of
						// your app to the Home screen.
						TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
						// Adds the back stack for the Intent (but not the
						// Intent itself)
						stackBuilder.addParentStack(MainActivity_.class);
						// Adds the Intent that starts the Activity to the top
						// of the stack
						stackBuilder.addNextIntent(resultIntent);
						PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
						mBuilder.setContentIntent(resultPendingIntent).setAutoCancel(true);
						mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// mId allows you to update the notification later on.
						mNotificationManager.notify((int) pms.message_id, mBuilder.build());
					}
					processResult = false;
				}

				// Only messages from the push listener are acknowledged. Example: a new
				// getReserveringen gives "processed", a duplicate gives "alreadyHandled", and a
				// known type that left processResult false, such as getEmergencyCall, gives
				// "actionNotFound".
				if (TaxiIDGCMListenerService.TAG.equalsIgnoreCase(origin)) {
					String result = "actionNotFound";
					if (alreadyProcessed) {
						result = "alreadyHandled";
					} else {
						if (processResult) {
							result = "processed";
						}
					}
					mRestService.receivedPushNotification(null, mLoginManager.getToken(), pms.message_id, result);
				}
				pmd.createIfNotExists(pms);
			} catch (SQLException e) {
				e.printStackTrace();
				mRestService.receivedPushNotification(null, mLoginManager.getToken(), pms.message_id, "error");
				Application.getErrorReporter().handleSilentException(e);
			}
		}
	}

	/**
	 * Fetches the Rit and opens ParallelRitAanbodActivity only while its expiration time is above
	 * 0. The raw expiration value and the current time are passed, so the screen can count down
	 * from them. The failure counter lives in the listener, which passes itself again. Trace:
	 * failures 1 and 2 refetch, failure 3 stops, so there are three fetches in total.
	 */
	private void openParallelRitAanbod(final long rit_id) {

		mDataService.fetchRitSimple(new RawDataListener<Rit>() {
			int retryCount = 0;

			@Override
			public void onDataUpdateSuccess(Class<?> caller, List<Rit> result) {
				Rit rit = result.get(0);
				if (rit != null) {
					// Turns the server's expiration value into a local one measured from the
					// current time.
					rit.setRitExperationTime(rit.rit_experation_time, new Date().getTime());
				}
				if (rit == null || rit.getRitExperationTime() > 0) {
					Intent dialogIntent = new Intent(getApplicationContext(), ParallelRitAanbodActivity.class);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					dialogIntent.putExtra("rit_id", rit_id);
					dialogIntent.putExtra("rit_experation_time", rit.rit_experation_time);
					dialogIntent.putExtra("rit_experation_time_timestamp", new Date().getTime());
					startActivity(dialogIntent);
				}
			}

			@Override
			public void onDataUpdateSuccess(Class<?> caller) {
				// With no list result, the Rit is read from the local store. One that has already
				// expired is reported silently and not shown.
				Rit rit = DataService_.getInstance_(getApplicationContext()).getRit(rit_id);
				if (rit == null || rit.getRitExperationTime() > 0) {
					Intent dialogIntent = new Intent(getApplicationContext(), ParallelRitAanbodActivity.class);
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					dialogIntent.putExtra("rit_id", rit_id);
					dialogIntent.putExtra("rit_experation_time", rit.rit_experation_time);
					dialogIntent.putExtra("rit_experation_time_timestamp", new Date().getTime());
					startActivity(dialogIntent);
				} else {
					if (rit != null) {
						Application.getErrorReporter().handleSilentException(
								new RuntimeException("Rit " + rit_id + " for broadcast offer has allready expired: " + rit.getRitExperationTime()));
					}
				}
			}

			@Override
			public void onDataUpdateFailure(Class<?> caller, HttpResponse response, RestResult result, RestFailure failure) {
				retryCount++;
				if (retryCount < 3) { // try maximaal 3 keer
					mDataService.fetchRitSimple(this, rit_id, AppService.this);
				}
			}
		}, rit_id, this);
	}

	/*
	 * TAXIID MUZIIK
	 */

	private void makeASound(int soundID) {
		// Sounds closer than 4 s to the last one are dropped. Playback uses the raw max volume of
		// the system stream, not the volume ratio computed above.
		if (lastSoundPlayed == 0 || System.currentTimeMillis() - lastSoundPlayed >= 4000) {
			// Updated before playing, so a sound that fails to play still counts toward the 4 s
			// window.
			lastSoundPlayed = System.currentTimeMillis();

			sLogger.debug("TaxiIDPollService", "playSound:)");

			final int streamType = sStreamOfChoice;
			float actVolume = (float) mAudioManager.getStreamVolume(streamType);
			float maxVolume = (float) mAudioManager.getStreamMaxVolume(streamType);
			float volume = actVolume / maxVolume;

			float maxSystemVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			mSoundPool.play(soundID, maxSystemVolume, maxSystemVolume, 1, 0, 1f);

		}
	}

	/**
	 * Treats dep_adress and dep_synoniem_text as the test for a complete Rit. The same in-memory
	 * id that is complete gets the new status, which is saved and reposted. An incomplete one is
	 * fetched. Another id is read from the database, or stored as a placeholder holding only id
	 * and status, and fetched when incomplete. Until a fetch succeeds, mActiveRit changes without
	 * any event. Both fetch callbacks apply the given status again before posting.
	 */
	void setActiveRit(final long rit_id, final Status ritstatus) {

		boolean fetchFromServer = false;
		if (mActiveRit != null && mActiveRit.rit_id == rit_id) {
			if (mActiveRit.dep_adress != null && mActiveRit.dep_synoniem_text != null) {
				mActiveRit.status = ritstatus; // overrule status even if rit in memory
				mDataService.updateRitStatus(rit_id, ritstatus);
				setActiveRit(mActiveRit);
			} else {
				fetchFromServer = true;
			}
		} else {
			Rit rit = mDataService.getRit(rit_id);

			if (rit != null) {

				rit.status = ritstatus; // overrule status even if rit in memory
				mDataService.updateRitStatus(rit_id, ritstatus);

				mActiveRit = rit;
				if (mActiveRit.dep_adress != null && mActiveRit.dep_synoniem_text != null) {
					setActiveRit(rit);
				} else {
					fetchFromServer = true;
				}
			} else {
				mActiveRit = new Rit();
				mActiveRit.rit_id = rit_id;
				mActiveRit.status = ritstatus;
				mDataService.insertRit(mActiveRit);
				fetchFromServer = true;
			}
		}
		if (fetchFromServer) {
			mDataService.fetchRit(new RawDataListener<Rit>() {

				@Override
				public void onDataUpdateSuccess(Class<?> caller, List<Rit> result) {
					if (result != null && result.size() > 0 && result.get(0) != null) {
						Rit rit = result.get(0);

						rit.status = ritstatus; // overrule status even if rit in
												// memory
						mDataService.updateRitStatus(rit_id, ritstatus);
						setActiveRit(rit);
					}

				}

				@Override
				public void onDataUpdateSuccess(Class<?> caller) {
					Rit rit = mDataService.getRit(rit_id);
					if (rit != null) {

						rit.status = ritstatus; // overrule status even if rit in
												// memory
						mDataService.updateRitStatus(rit_id, ritstatus);
						setActiveRit(rit);
					}
				}

				@Override
				public void onDataUpdateFailure(Class<?> caller, HttpResponse response, RestResult result, RestFailure failure) {
				}
			}, rit_id, this);
		}

	}

	/**
	 * Fetches the Rit over REST as "getRitAndroid" with the login token. It opens an offer only
	 * when time is left to accept; an expired Rit or a failed request is only logged to
	 * Crashlytics.
	 */
	public void setActiveRitaanbod(long rit_id) {

		Log.e("LEGACY", "niet de bedoeling dat we hier terecht komen... maar ach ja");
		mRestService.get("getRitAndroid", new RestResultListener<RitWrapper>() {
			@Override
			public void onRestSuccess(HttpResponse response, RitWrapper result) {
				if (result.rit.getTimetoaccept() > 0) {
					setActiveRitaanbod(result.rit.rit_id, result.rit.status, result.rit.getTimetoaccept());
				} else {

					Crashlytics.logException(new RuntimeException("getRitAndroid failure rit timeout: " + result.rit.rit_id + "  " + result.rit.getTimetoaccept() + "sec"));

				}
			}

			@Override
			public void onRestFailure(HttpResponse response, RitWrapper result, RestFailure failure) {
				Crashlytics.logException(new RuntimeException("getRitAndroid failure"));
			}
		}, RitWrapper.class, mLoginManager.getToken(), "rit_id", Long.toString(rit_id));

	}

	/**
	 * Opens an offer screen for placeholder id -1 with status matched and a time of 1000. It uses
	 * the same open-screen and pending-state checks as a real offer.
	 */
	public void debugRitAanbod() {
		Status status = Status.matched;
		if (isRitAanbodOpen() == false) {

			synchronized (mPendingRitResponses) {
				String pendingValue = mPendingRitResponses.get(-1L);
				sLogger.trace("setActiveRitaanbod: pendingValue {}", pendingValue);
				if (pendingValue != null) {
					if (pendingValue.equals("accept") || pendingValue.equals("reject") || pendingValue.equals("inserttime")) {
						return;
					} else if (pendingValue.equals("waiting_for_time")) {
						if (status != Status.matched) {
							status = Status.waiting_for_time;
							mDataService.updateRitStatus(-1L, status);
						}
					}
				}
			}
			setRitAanbodOpen(true);

			startActivity(RitAanbodActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).ritId(-1L).ritStatus(status).timetoaccept(1000).get());

		}
	}

	/**
	 * Opens an offer only when time is nonzero, the status is not matching and no offer is open. A
	 * pending accept, reject or inserttime means the driver's answer is still on its way, so
	 * nothing opens. Example: with "waiting_for_time" pending and status accepted, the status
	 * becomes waiting_for_time and is saved first. The open flag is set before startActivity, so a
	 * second call made before the activity registers is blocked.
	 */
	private void setActiveRitaanbod(final Rit r) {
		if (r.getTimetoaccept() != 0 && r.status != Status.matching && isRitAanbodOpen() == false) {
			synchronized (mPendingRitResponses) {
				String pendingValue = mPendingRitResponses.get(r.rit_id);
				sLogger.trace("setActiveRitaanbod: pendingValue {}", pendingValue);
				if (pendingValue != null) {
					if (pendingValue.equals("accept") || pendingValue.equals("reject") || pendingValue.equals("inserttime")) {
						return;
					} else if (pendingValue.equals("waiting_for_time")) {
						if (r.status != Status.matched) {
							r.status = Status.waiting_for_time;
							mDataService.updateRitStatus(r.rit_id, r.status);
						}
					}
				}
			}
			setRitAanbodOpen(true);

			Log.e("TIMETOACCEPT", "AppService.setActiveRitaanbod (starting RitAanbod)  rit id: " + r.rit_id + "  " + r.timetoaccept + " -- " + r.getTimetoaccept());
			startActivity(RitAanbodActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).intentRit(r).get());

		}
	}

	/**
	 * Same checks as the Rit overload, but the id, status and time go to the screen as separate
	 * extras instead of a whole Rit.
	 */
	private void setActiveRitaanbod(long rit_id, Status status, int timetoaccept) {
		if (timetoaccept != 0 && status != Status.matching && (isRitAanbodOpen() == false)) {
			synchronized (mPendingRitResponses) {
				String pendingValue = mPendingRitResponses.get(rit_id);
				sLogger.trace("setActiveRitaanbod: pendingValue {}", pendingValue);
				if (pendingValue != null) {
					if (pendingValue.equals("accept") || pendingValue.equals("reject") || pendingValue.equals("inserttime")) {
						return;
					} else if (pendingValue.equals("waiting_for_time")) {
						if (status != Status.matched) {
							status = Status.waiting_for_time;
							mDataService.updateRitStatus(rit_id, status);
						}
					}
				}
			}
			setRitAanbodOpen(true);
			startActivity(RitAanbodActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).ritId(rit_id).ritStatus(status).timetoaccept(timetoaccept).get());
		}
	}

	/**
	 * Falls back to the shared PollService instance when injection has not set the field.
	 */
	public PollService getPollService() {

		if (mPollService == null) {
			mPollService = PollService_.getInstance_(this);
		}

		return mPollService;
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean checkOnline() {
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public Rit getActiveRit() {
		return mActiveRit;
	}

	/**
	 * Both null and "0" count as not registered.
	 */
	public boolean hasGCMRegistration() {
		String r = mLoginManager.getRegistrationId();
		return r != null && r.equals("0") == false;
	}

	public void registerGCM() {
		this.startService(new Intent(this, RegisterIntentService.class));
	}

	/**
	 * Changes only the in-memory status, with no database write, and reposts the sticky event.
	 * Without an active Rit it does nothing.
	 */
	public void updateActiveRitStatus(Status ss) {
		if (mActiveRit != null) {
			mActiveRit.status = ss;
			EventBus.getDefault().removeStickyEvent(OnActiveRitChange.class);
			EventBus.getDefault().postSticky(new OnActiveRitChange(AppService.class, mActiveRit));
		}
	}

	/**
	 * Removing the old sticky event before posting means later subscribers see only the latest
	 * state. A null Rit still posts an event, one that carries no Rit.
	 */
	public void setActiveRit(Rit r) {
		mActiveRit = r;
		if (mActiveRit == null) {
			EventBus.getDefault().removeStickyEvent(OnActiveRitChange.class);
			EventBus.getDefault().postSticky(new OnActiveRitChange(AppService.class, null));
		} else {
			EventBus.getDefault().removeStickyEvent(OnActiveRitChange.class);
			EventBus.getDefault().postSticky(new OnActiveRitChange(AppService.class, mActiveRit));
		}
	}

	/**
	 * Once the map holds more than 8 entries it is emptied before the new one is added. Example:
	 * with 9 entries it is cleared, and afterwards holds only this id. An older state for the same
	 * id is overwritten.
	 */
	public void acceptRitStart(long rit_id) {
		ignoreNextDataPollResult = true;
		sLogger.debug("acceptRitStart {} ", rit_id);
		synchronized (mPendingRitResponses) {
			if (mPendingRitResponses.size() > 8) {
				mPendingRitResponses.clear();
			}
			mPendingRitResponses.put(rit_id, "accept");
		}
	}

	/**
	 * Must follow acceptRitStart for the same id, because the stored value is dereferenced. A
	 * success moves to "waiting_for_time" when the allow-time setting is on, and to the accepted
	 * status name otherwise. A failure moves to "aanbod", which no offer check blocks. A data poll
	 * is forced afterwards.
	 */
	public void acceptRitEnd(long rit_id, boolean success) {
		sLogger.debug("acceptRitEnd {} {}", rit_id, success);
		synchronized (mPendingRitResponses) {
			if (mPendingRitResponses.get(rit_id).equals("accept")) {
				if (success) {
					if (mPref.appSettingsAllowTime().get()) {
						mPendingRitResponses.put(rit_id, "waiting_for_time");
					} else {
						mPendingRitResponses.put(rit_id, Rit.Status.accepted.toString());
					}
				} else {
					mPendingRitResponses.put(rit_id, "aanbod");
				}
			}
		}
		if (mPollService != null) {
			mPollService.forceDataPollUpdate();
		}
	}

	/**
	 * Marks the Rit so offer requests are ignored while the reject is on its way.
	 */
	public void rejectRitStart(long rit_id) {
		ignoreNextDataPollResult = true;
		sLogger.debug("acceptRitEnd {} ", rit_id);
		synchronized (mPendingRitResponses) {
			mPendingRitResponses.put(rit_id, "reject");
		}
	}

	/**
	 * Must follow rejectRitStart for the same id. A success stores the send status name; a failure
	 * returns to "aanbod", so the offer can show again.
	 */
	public void rejectRitEnd(long rit_id, boolean success) {

		sLogger.debug("rejectRitEnd {} {}", rit_id, success);
		synchronized (mPendingRitResponses) {
			if (mPendingRitResponses.get(rit_id).equals("reject")) {
				if (success) {
					mPendingRitResponses.put(rit_id, Rit.Status.send.toString());
				} else {
					mPendingRitResponses.put(rit_id, "aanbod");
				}
			}
		}
	}

	/**
	 * Marks the Rit so offer requests are ignored while the time entry is on its way.
	 */
	public void insertTimeStart(long rit_id) {
		ignoreNextDataPollResult = true;
		sLogger.debug("insertTimeStart  {}", rit_id);
		synchronized (mPendingRitResponses) {
			mPendingRitResponses.put(rit_id, "inserttime");
		}
	}

	/**
	 * Must follow insertTimeStart for the same id. A failure goes back to "waiting_for_time", so a
	 * later offer for this Rit opens with status waiting_for_time unless it is matched.
	 */
	public void insertTimeEnd(long rit_id, boolean success) {
		sLogger.debug("insertTimeEnded {} {}", rit_id, success);
		synchronized (mPendingRitResponses) {
			if (mPendingRitResponses.get(rit_id).equals("inserttime")) {
				if (success) {
					mPendingRitResponses.put(rit_id, Rit.Status.accepted.toString());
				} else {
					mPendingRitResponses.put(rit_id, "waiting_for_time");
				}
			}
		}
	}

	/**
	 * Uses the shared PollService instance, not the injected field.
	 */
	public void requestUpdate() {
		PollService_.getInstance_(this).forceDataPollUpdate();
	}

	public boolean isMapAvailable() {
		return true;
	}

	/**
	 * Creates the location service on first use when onCreate or onAfterInject has not done so.
	 */
	public LocationService getLocationService() {
		if (mLocationService == null) {
			mLocationService = new LocationService(this);
		}
		return mLocationService;
	}

}
