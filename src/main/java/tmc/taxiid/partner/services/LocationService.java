/*
 * Tracks the device's position in a background thread, driven by a current Mode: a base state plus
 * "powered" and "server-controlled" flags. The mode is stored in shared preferences. Any change of
 * mode, provider or Google Play services connection calls reboot(), which stops listening and
 * starts again. The restart uses the fused provider when the GoogleApiClient is connected, or else
 * the platform LocationManager, with criteria and intervals taken from the mode. Every fix, from
 * either path, goes through onLocationChanged, which keeps the last five fixes and posts sticky
 * status and location events on EventBus. The run loop restarts listening when the app enters or
 * leaves the foreground, and reacts when OnGpsStatusChange reports a provider silent past five
 * minutes.
 */
package tmc.taxiid.partner.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.OnBootReceiver;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.events.OnGpsStatusChange;
import tmc.taxiid.partner.events.OnLocationChanged;

/**
 * Runs as its own thread and receives platform GPS, provider and location callbacks plus
 * GoogleApiClient connection callbacks, so all of them meet in this one object.
 */
public class LocationService extends Thread implements GpsStatus.Listener,
		LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

	Preferences_ mPref;
	Context mContext;
	LocationManager mLocationManager;
	private boolean mRunning = false;
	/**
	 * Bound to the main looper so the runnables posted from run() touch LocationManager and
	 * reboot() on the UI thread, not on this worker.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Criteria mCriteria;
	private LocationRequest mLocationRequest;
	private Location mLastLocation;

	private GoogleApiClient mGoogleApiClient;
	private com.google.android.gms.location.LocationListener mLocationListenerGoogle;

	private boolean mGoogleApiConnected;

	/**
	 * Upper bound for mLastLocations; onLocationChanged drops the oldest fix before adding once
	 * this many are held.
	 */
	protected static final int sLastLocationsMaxCount = 5;
	private LinkedList<Location> mLastLocations = new LinkedList<Location>();

	/**
	 * Each constant is a base state plus two flags. Server-controlled variants are never listened
	 * to locally: setMode stops listening for them, and getMinTime and getMinDistance refuse them.
	 */
	public enum Mode
	{
		OFFLINE(BaseMode.OFFLINE, false, false),
		AVAILABLE(BaseMode.AVAILABLE, false, false),
		AVAILABLE_POWERED(BaseMode.AVAILABLE, true, false),
		UNAVAILABLE(BaseMode.UNAVAILABLE, false, false),
		UNAVAILABLE_POWERED(BaseMode.UNAVAILABLE, true, false),
		ACTIVE_RIDE(BaseMode.ACTIVE_RIDE, false, false),
		EMERGENCY(BaseMode.EMERGENCY, false, false),
		AVAILABLE_SERVER(BaseMode.AVAILABLE, false, true),
		AVAILABLE_POWERED_SERVER(BaseMode.AVAILABLE, true, true),
		UNAVAILABLE_SERVER(BaseMode.UNAVAILABLE, false, true),
		UNAVAILABLE_POWERED_SERVER(BaseMode.UNAVAILABLE, true, true),
		ACTIVE_RIDE_SERVER(BaseMode.ACTIVE_RIDE, false, true),
		EMERGENCY_SERVER(BaseMode.EMERGENCY, false, true);

		public enum BaseMode {
			OFFLINE,
			AVAILABLE,
			UNAVAILABLE,

			ACTIVE_RIDE,
			EMERGENCY
		}

		final private BaseMode baseMode;

		final private boolean powered;
		public boolean isPowered()
		{
			return powered;
		}

		final private boolean serverControlled;
		public boolean isServerControlled()
		{
			return this.serverControlled;
		}

		private Mode(BaseMode baseMode, boolean powered, boolean serverControlled)
		{
			this.baseMode = baseMode;
			this.powered = powered;
			this.serverControlled = serverControlled;
		}

		/**
		 * Relaxes the match step by step: exact, then any power, then any server flag, then the
		 * plain variant. For example (EMERGENCY, true, false) has no exact match, so the second
		 * loop returns EMERGENCY. Each BaseMode has a plain variant, so OFFLINE is returned at the
		 * end only when baseMode is null.
		 */
		public static Mode getModeForBase(BaseMode baseMode, boolean powered, boolean serverControlled)
		{
			// compare with all modes
			for(Mode m : values())
			{
				// exactly right? fine
				if(m.baseMode == baseMode && m.isPowered() == powered && m.isServerControlled() == serverControlled)
					return m;
			}

			// try then without power
			for(Mode m : values())
			{
				// same, but not power? good
				if(m.baseMode == baseMode && m.isServerControlled() == serverControlled)
					return m;
			}

			// try then without servercontrolled
			for(Mode m : values())
			{
				// everything the same except for server control
				if(m.baseMode == baseMode && m.isPowered() == powered)
					return m;
			}

			// now you'll take any
			for(Mode m : values())
			{
				// don't try a server controlled version, those are disabling listening
				if(m.baseMode == baseMode && !m.isPowered() && !m.isServerControlled()) return m;
			}

			return OFFLINE;
		}

		/**
		 * OFFLINE has no server-controlled variant and is returned unchanged. Emergency and ride
		 * modes carry no power flag, so only their server flag changes.
		 */
		public Mode getVersionServerControlled(boolean serverControlled)
		{
			if(baseMode == BaseMode.AVAILABLE)
			{
				if(this.isPowered())
				{
					return serverControlled ? AVAILABLE_POWERED_SERVER : AVAILABLE_POWERED;
				}
				else
				{
					return serverControlled ? AVAILABLE_SERVER : AVAILABLE;
				}
			}
			else if(baseMode == BaseMode.UNAVAILABLE)
			{
				if(this.isPowered())
				{
					return serverControlled ? UNAVAILABLE_POWERED_SERVER : UNAVAILABLE_POWERED;
				}
				else
				{
					return serverControlled ? UNAVAILABLE_SERVER : UNAVAILABLE;
				}
			}
			else if(baseMode == BaseMode.EMERGENCY)
			{
				return serverControlled ? EMERGENCY_SERVER : EMERGENCY;
			}
			else if(baseMode == BaseMode.ACTIVE_RIDE)
			{
				return serverControlled ? ACTIVE_RIDE_SERVER : ACTIVE_RIDE;
			}
			else
			{
				return this;
			}
		}

		/**
		 * Only AVAILABLE and UNAVAILABLE have powered variants. OFFLINE, EMERGENCY and ACTIVE_RIDE
		 * come back unchanged, so asking for them powered yields the same mode.
		 */
		public Mode getVersionPowered(boolean powered)
		{
			if(baseMode == BaseMode.AVAILABLE)
			{
				if(this.isServerControlled())
				{
					return powered ? AVAILABLE_POWERED_SERVER : AVAILABLE_SERVER;
				}
				else
				{
					return powered ? AVAILABLE_POWERED : AVAILABLE;
				}
			}
			else if(baseMode == BaseMode.UNAVAILABLE)
			{
				if(this.isServerControlled())
				{
					return powered ? UNAVAILABLE_POWERED_SERVER : UNAVAILABLE_SERVER;
				}
				else
				{
					return powered ? UNAVAILABLE_POWERED : UNAVAILABLE;
				}
			}
			else
			{
				return this;
			}
		}

		/**
		 * Foreground intervals in milliseconds per base state; emergency shares the active-ride
		 * value of 5 seconds.
		 */
		private static final long sMinTimeActiveRide = 5 * 1000;
		private static final long sMinTimeAvailable = 12 * 1000;
		private static final long sMinTimeUnavailable = 30 * 1000;

		private static final long sMinTimeEmergency = sMinTimeActiveRide;
		private static final long sMinTimeShowingMap = 2 * 1000;

		/**
		 * Minimum time between location updates in milliseconds for this mode.
		 */
		public long getMinTime()
		{
			// Callers must filter out server-controlled and offline modes first, since both throw
			// instead of returning an interval.
			if(this.isServerControlled())
			{
				throw new RuntimeException("We should not be requesting locations, we're server controlled!");
			}
			if(this.baseMode == BaseMode.OFFLINE)
			{
				throw new RuntimeException("We should not be requesting locations, we're offline!");
			}

			// one minute while the app is in the background
			long result = 1 * 60 * 1000;

			// Only the foreground picks a shorter interval. The map overrides the base state, and,
			// for example, AVAILABLE without map gives 12000 ms, or 4000 ms in its powered form.
			if(AppService.isAppInForeground())
			{
				if(AppService.isShowingMap)
				{
					result = sMinTimeShowingMap;
				}
				else
				{
					switch(this.baseMode)
					{
						case AVAILABLE:
							result = sMinTimeAvailable;
							break;
						case UNAVAILABLE:
							result = sMinTimeUnavailable;
							break;
						case EMERGENCY:
						case ACTIVE_RIDE:
							result = sMinTimeEmergency;
							break;
					}

					if(this.isPowered())
					{
						// powered modes end up with a fixed 4 second interval
						result /= 5;
						result = 4000;
					}
				}
			}

			return result;
		}

		/**
		 * Minimum distance between location updates in meters for this mode.
		 */
		public float getMinDistance()
		{
			// Server-controlled throws, but offline is only logged to Crashlytics and still
			// returns 0 meters, i.e. updates by time alone.
			if(this.isServerControlled())
			{
				throw new RuntimeException("We should not be requesting locations, we're server controlled!");
			}
			if(this.baseMode == BaseMode.OFFLINE)
			{
				Crashlytics.logException(new RuntimeException("We should not be requesting locations, we're offline!"));
			}

			return 0;
		}

		public String description()
		{
			// The server-controlled branch skips getMinTime and getMinDistance, which would throw
			// for these modes.
			if(isServerControlled())
			{
				return String.format("Location mode: %s (server-controlled)", baseMode.name());
			}
			else if(isPowered())
			{
				return String.format("Location mode: %s (powered), min-meters: %f, min-millis: %d", baseMode.name(),
						Float.valueOf(getMinDistance()), Long.valueOf(getMinTime()));
			}
			else
			{
				return String.format("Location mode: %s (batt), min-meters: %f, min-millis: %d", baseMode.name(),
						Float.valueOf(getMinDistance()), Long.valueOf(getMinTime()));
			}
		}
	}


	/**
	 * Starts OFFLINE until inject() restores or chooses a mode during construction.
	 */
	private Mode mMode = Mode.OFFLINE;

	public Mode getMode()
	{
		return mMode;
	}

	/**
	 * The order matters: sInstance is set first so getInstance_ finds this object, init() seeds
	 * mLastLocation, and inject() then sets the mode and connects the GoogleApiClient.
	 */
	public LocationService(AppService appService)
	{
		super("taxiIDLocationService");
		sInstance = this;
		mContext = appService;
		mPref = new Preferences_(mContext);
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		setDaemon(false);

		init();

		inject();
	}

	/**
	 * Synchronized together with the mRunning guard, so repeated calls while the thread runs do
	 * nothing.
	 */
	@Override
	public synchronized void start()
	{
		if(!mRunning)
		{
			mRunning = true;
			super.start();
		}
	}

	/**
	 * Only clears the flag; run() keeps looping while either listening flag is still set, so
	 * stopListening is what actually ends it.
	 */
	public void stopSelf()
	{
		mRunning = false;
	}

	static final private long GPS_TIMEOUT_THRESHOLD = 1000 * 60 * 5; // 5 minutes

	/**
	 * Holds 1 for the low setting, 2 for the high setting and 0 otherwise. It is set by inject()
	 * and by setCoarse, setAcurate and setOptimal.
	 */
	private int coarseAccurateOptimal;

	protected void inject()
	{
		String locationAccuracy = mPref.locatieBepaling().getOr("gps_setting_optimal");
		
		// Compares case-insensitively and maps any unknown or missing value to 0, the same as the
		// optimal default.
		if("gps_setting_low".equalsIgnoreCase(locationAccuracy))
		{
			coarseAccurateOptimal = 1;
		}
		else if("gps_setting_high".equalsIgnoreCase(locationAccuracy))
		{
			coarseAccurateOptimal = 2;
		}
		else
		{
			coarseAccurateOptimal = 0;
		}

		// restore the last stored mode
		String modeString = mPref.getSharedPreferences().getString("locationMode",null);
		if(modeString != null)
		{
			try
			{
				// valueOf throws for a stored name that no constant has, which leads to the catch
				// below. That catch deletes the key and falls back to AVAILABLE with the last
				// known power state.
				Mode modePrevious = Mode.valueOf(modeString);
				// setMode runs before mGoogleApiClient exists, so mGoogleApiConnected is still
				// false and any restart here goes through the platform LocationManager until a
				// connection callback arrives.
				setMode(modePrevious);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				mPref.getSharedPreferences().edit().remove("locationMode").commit();
				setMode(Mode.getModeForBase(Mode.BaseMode.AVAILABLE, mPref.lastPowerConnected().get(), false));
			}
		}
		else
		{
			// initialize available, using the last known power state
			setMode(Mode.getModeForBase(Mode.BaseMode.AVAILABLE, mPref.lastPowerConnected().get(), false));
		}

		// The client is built and connected here. onConnected and onConnectionFailed both end in
		// reboot(), which picks Google or the platform manager by mGoogleApiConnected.
		mGoogleApiClient = new GoogleApiClient.Builder(Application.getInstance())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
		mGoogleApiClient.connect();
	}

	private void init___()
	{
		String locBep = mPref.locatieBepaling().get();
		boolean forced = (locBep.equals("gps_setting_high") || locBep.equals("gps_setting_low"));
		boolean optimal = locBep.equals("gps_setting_optimal");

		if(!forced && optimal)
		{
			// Wireless connectivity
			Context context = mContext;
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if(mWifi != null && mWifi.isConnected())
			{
				mPref.wifiOnly().put(true);
			}
			else
			{
				mPref.wifiOnly().put(false);
			}

			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			Intent batteryStatus = context.registerReceiver(null, ifilter);
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

			// How are we charging?
			int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
			boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
			if(charging || usbCharge || acCharge)
			{
				Log.e("charging", "yes");

			}
			else
				Log.e("charging", "no");

		}
	}

	/**
	 * Forwards the raw platform GPS event code as a sticky event so late subscribers still see the
	 * latest state.
	 */
	@Override
	public void onGpsStatusChanged(int event)
	{
		EventBus.getDefault().postSticky(new OnGpsStatusChange(event, LocationManager.GPS_PROVIDER));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{		
		EventBus.getDefault().postSticky(new OnGpsStatusChange(status, provider));
	}

	/**
	 * Reboots so that the new provider can appear in getProviders and receive an update request. A
	 * disabled provider only posts a status, with no restart.
	 */
	@Override
	public void onProviderEnabled(String provider)
	{
		EventBus.getDefault().postSticky(new OnGpsStatusChange(OnGpsStatusChange.GpsState.GPS_STARTED, provider));

		reboot();
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		EventBus.getDefault().postSticky(new OnGpsStatusChange(OnGpsStatusChange.GpsState.GPS_STOPPED, provider));
	}

	/**
	 * Common sink for platform, fused and single-request fixes, so the cache and events look the
	 * same whatever the source.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		mLastLocation = location;

		// keep the last x locations
		if (mLastLocations.size() + 1 > sLastLocationsMaxCount)
		{
			mLastLocations.removeFirst();
		}
		mLastLocations.add(location);

		Log.e("test", "velocity: "+location.getSpeed()+"\nAltitude: "+location.getAltitude()+"\nBearing: "+location.getBearing());

		// The older sticky status is removed before the new one is posted, so subscribers that
		// register later get only the location-update state.
		EventBus.getDefault().removeStickyEvent(OnGpsStatusChange.class);
		EventBus.getDefault().postSticky(new OnGpsStatusChange(OnGpsStatusChange.GpsState.GPS_LOCATION_UPDATE, location.getProvider()));

		EventBus.getDefault().post(new OnLocationChanged(location));
	}

	/**
	 * mLastLocation changes only when both last-known fixes exist. A newer GPS fix wins. Otherwise
	 * GPS still wins if half its accuracy value exceeds the network's; for example 40 m against 15
	 * m gives 20 > 15. If either fix is null, nothing is set.
	 */
	void init()
	{
		// pick the better of the last known gps and network locations
		android.location.Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		android.location.Location networkLocation = null;
		if(LocationManager.NETWORK_PROVIDER != null)
		{
			if(mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null)
			{
				networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}

		if(gpsLocation != null && networkLocation != null)
		{
			if(gpsLocation.getTime() > networkLocation.getTime())
			{
				mLastLocation = gpsLocation;
			}
			else
			{
				if(gpsLocation.getAccuracy() / 2 > networkLocation.getAccuracy())
				{
					mLastLocation = gpsLocation;
				}
				else
				{
					mLastLocation = networkLocation;
				}
			}
		}
	}

	/**
	 * Pause between loop passes. It starts at 1 s and doubles while expiries keep being seen:
	 * 1000, 2000, 4000, 8000, then 16000, where it stops because 16000 is not below 10000.
	 */
	private long sleepTime = 1000;


	/**
	 * Null means no pass has run yet, which forces the first pass to record the state and possibly
	 * reboot.
	 */
	private Boolean isAppInForeground = null;

	/**
	 * Atomic flags guard against double registration and double removal: compareAndSet lets only
	 * one caller start or stop each path.
	 */
	private AtomicBoolean mListening = new AtomicBoolean(false);

	private AtomicBoolean mListeningGoogle = new AtomicBoolean(false);

	@Override
	public void run()
	{
		try
		{
		// check periodically whether any location provider has expired
		ArrayList<String> expiredProviders = new ArrayList<String>();
		// The thread stays alive while it is marked running or either listener path is active;
		// stopListening's interrupt wakes the sleep so the condition is checked again at once.
		for(; mRunning || mListening.get() || this.mListeningGoogle.get();)
		{
			// restart listening when the app's foreground state has changed
			if(isAppInForeground == null || isAppInForeground.booleanValue() != AppService.isAppInForeground())
			{
				isAppInForeground = AppService.isAppInForeground();
				Handler ui = new Handler(Looper.getMainLooper());
				// A foreground change alters getMinTime (60 s in the background), so listening is
				// restarted with the new intervals, but only when the mode isn't offline.
				if(this.getMode() != Mode.OFFLINE && this.getMode().baseMode != Mode.BaseMode.OFFLINE)
				{
					ui.post(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// The restart runs on the main thread and is skipped when the poll
								// service reports the system offline; any failure is reported
								// silently instead of ending the loop.
								if(PollService_.getInstance_(mContext).getSystemStatus().code != PartnerPollRestResult.SystemStatusCode.offline)
								{
									reboot();
								}
							}
							catch(Exception e)
							{
								Application.getErrorReporter().handleSilentException(e);
							}
						}
					});
				}
			}

			// The helper fills expiredProviders with providers that passed the five-minute
			// threshold; they are then handled on the main thread.
			if(OnGpsStatusChange.hasAnyOnExpired(GPS_TIMEOUT_THRESHOLD, expiredProviders))
			{
				if(mHandler != null)
				{
					// Copied on this thread, because it refills expiredProviders on its next pass
					// while the runnable is still queued on the main thread.
					final ArrayList<String> expired = new ArrayList<String>(expiredProviders);
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							for(String expiredProvider : expired)
							{
								// Platform path: asks for one fresh GPS fix, then still posts the
								// expired event below.
								if(mListening.get()){
									mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, LocationService.this, Looper.getMainLooper());
								}
								else if(mListeningGoogle.get()){
									boolean isGpsEnabled = true;
									try {
										isGpsEnabled = LocationServices.FusedLocationApi.getLocationAvailability(LocationService.this.mGoogleApiClient).isLocationAvailable();
										// The return leaves the whole runnable, so no expired
										// event is posted for this provider or any later one while
										// the fused provider reports a location available. If the
										// check throws, the expired event is posted.
										if(isGpsEnabled){
											return;
										}
									}
									catch(Exception e){
										Application.getErrorReporter().handleSilentException(e);
									}
									
								}
								
								// Inform all listeners that the gps threshold has been exceeded
								EventBus.getDefault().postSticky(new OnGpsStatusChange(OnGpsStatusChange.GpsState.GPS_EXPIRED, expiredProvider));
							}
						}
					});
				}

				// keep it re-checking with a larger timeout
				if(sleepTime < 10000)
				{
					sleepTime *= 2;
				}
			}
			else
			{
				// reset timeout
				sleepTime = 1000;
			}

			try
			{
				Thread.sleep(sleepTime, 0);
			}
			catch(InterruptedException iex)
			{
			}
		}
		}
		finally{
			// Clearing the flag on any exit lets a later start() call get past its guard.
			mRunning = false;
		}
	}

	private void startListening(){
		// never start again when "off"
		if(getMode() == Mode.OFFLINE || getMode().baseMode == Mode.BaseMode.OFFLINE)
		{
			return;
		}

		// The platform and fused branches below are mutually exclusive, chosen by
		// mGoogleApiConnected. Each branch starts the thread so that expiry checks run while
		// listening.
		OnBootReceiver.startBackgroundGps(mContext, 0);

		if(this.mGoogleApiConnected){
			if(mListeningGoogle.compareAndSet(false, true)){
				// The same cached listener instance is used here and in stopListening, so removal
				// matches this registration.
				LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, this.getLocationRequest(), this.getGoogleLocationListener());
				try
				{
					if(!LocationService.this.isAlive())
					{
						this.start();
					}
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
		else{
			if(mListening.compareAndSet(false, true))
			{
				try
				{
					if(!LocationService.this.isAlive())
					{
						this.start();
					}
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}

				// Start listening for updates.
				mLocationManager.addGpsStatusListener(LocationService.this);

				// By specifying true for the enabledOnly parameter, 
				// the returned list will only contain providers that 
				// are both available and enabled.
				List<String> bestProviders = mLocationManager.getProviders(this.getCriteria(), true);

				// Just to be sure, if we get no results from querying according to best
				if(bestProviders == null || bestProviders.size() == 0)
				{
					String bestProvider = mLocationManager.getBestProvider(this.getCriteria(), true);
					if(bestProvider == null)
					{
						// last attempt at finding a provider
						bestProviders = mLocationManager.getProviders(true);
					}
					if(bestProvider != null)
					{
						bestProviders = new ArrayList<String>();
						bestProviders.add(bestProvider);
					}
				}

				for(String s : bestProviders)
				{
					// Every chosen provider gets the same mode interval and a distance of 0, so
					// updates are paced by time alone.
					mLocationManager.requestLocationUpdates(s, this.mMode.getMinTime(), this.mMode.getMinDistance(), LocationService.this);
				}
			}
		}
	}

	/**
	 * OFFLINE is excluded. Switching to a server-controlled mode ends in stopListening through
	 * setMode.
	 */
	public void setCurrentModeServerControlled(boolean serverControlled)
	{
		if(getMode() != Mode.OFFLINE && serverControlled != getMode().isServerControlled())
		{
			setMode(getMode().getVersionServerControlled(serverControlled));
		}
	}
	
	public void setCurrentModePowered(boolean powered)
	{
		// Emergency modes keep their power setting. For ACTIVE_RIDE getVersionPowered returns the
		// same mode, so setMode sees no mode change.
		if(getMode() != Mode.OFFLINE && getMode() != Mode.EMERGENCY && getMode() != Mode.EMERGENCY_SERVER)
		{
			if(powered != getMode().isPowered())
			{
				setMode(getMode().getVersionPowered(powered));
			}
		}
	}

	/**
	 * Cached until reboot() clears it. Example in the foreground without map for AVAILABLE:
	 * interval 12000 ms, fastest 4000 ms from the powered variant. ACTIVE_RIDE has no powered
	 * variant, so both are 5000 ms.
	 */
	private LocationRequest getLocationRequest(){
		if(mLocationRequest != null){
			return mLocationRequest;
		}
		else {
			this.mLocationRequest = LocationRequest.create();
			this.mLocationRequest.setInterval(this.mMode.getMinTime());
			// fastest interval: the powered version's minimum time
			this.mLocationRequest.setFastestInterval(this.mMode.getVersionPowered(true).getMinTime());

			this.mLocationRequest.setPriority((mMode.isPowered()?LocationRequest.PRIORITY_HIGH_ACCURACY:LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY));
			return this.mLocationRequest;
		}
	}
	
	/**
	 * Cached like the location request. Active ride or any powered mode asks for high power and
	 * accuracy, and every other mode gets medium for both.
	 */
	private Criteria getCriteria(){
		if(mCriteria != null){
			return mCriteria;
		}
		else{
			mCriteria = new Criteria();

			if (mMode.baseMode == Mode.BaseMode.ACTIVE_RIDE || mMode.isPowered())
			{
				// fastest
				mCriteria.setPowerRequirement(Criteria.POWER_HIGH);
				mCriteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
			}
			else
			{
				if(mMode.baseMode == Mode.BaseMode.AVAILABLE)
				{
					mCriteria.setPowerRequirement(Criteria.POWER_MEDIUM);
					mCriteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
				}
				else
				{
					mCriteria.setPowerRequirement(Criteria.POWER_MEDIUM);
					mCriteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
				}
			}

			return mCriteria;
		}
	}

	/**
	 * Each path is torn down only if its flag was set, and each sets its flag back to false. The
	 * background GPS helper is stopped in any case.
	 */
	private void stopListening()
	{
		OnBootReceiver.stopBackgroundGps(mContext);

		if(mListening.compareAndSet(true, false))
		{
			mLocationManager.removeGpsStatusListener(this);
			mLocationManager.removeUpdates(LocationService.this);

			try
			{
				// do it now
				this.interrupt();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		if(mListeningGoogle.compareAndSet(true,false)){
			LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this.getGoogleLocationListener());
			try
			{
				// do it now
				this.interrupt();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the field changes here: unlike the private overload, nothing is stored and listening
	 * isn't restarted. The current powered and server flags carry over through getModeForBase.
	 */
	public void setMode(Mode.BaseMode baseMode)
	{
		if(mMode == null)
		{
			mMode = Mode.getModeForBase(baseMode, false, false);
		}
		else
		{
			// keep your powered and server controlled settings
			mMode = Mode.getModeForBase(baseMode, mMode.isPowered(), mMode.isServerControlled());
		}
	}
	/**
	 * changed is computed before the assignment and also counts a change of the Wi-Fi-only
	 * preference, so a preference change alone still triggers a restart.
	 */
	private void setMode(Mode mode)
	{
		boolean changed = mMode != mode || mWifiOnly != mPref.wifiOnly().get();

		mMode = mode;

		// Stores the constant's name so that inject() can restore it with Mode.valueOf on the next
		// construction.
		mPref.getSharedPreferences().edit().putString("locationMode", mMode.name()).commit();
		mWifiOnly = mPref.wifiOnly().get();

		// Offline and server-controlled modes only stop; criteria are cleared so the next start
		// builds them for the new mode.
		if (mMode == Mode.OFFLINE || mMode.isServerControlled())
		{
			stopListening();
			mCriteria = null;
		}
		else
		{
			if(changed)
			{
			reboot();
			}
		}
	}

	public Location getLastLocation()
	{
		return getBestLastLocation();
	}
	
	/**
	 * With Google connected, the fused last location always replaces the cache, even with null.
	 * Otherwise the cached fix is kept, and only when it is null are GPS, passive and network
	 * tried in turn, ignoring exceptions so the next one is tried.
	 */
	public Location getBestLastLocation()
	{
		if(this.mGoogleApiConnected){
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(this.mGoogleApiClient);
		}
		else
		{
			if (mLastLocation == null)
			{
				try
				{
					mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				catch (Exception e)
				{

				}
			}
			if (mLastLocation == null)
			{
				try
				{
					mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
				catch (Exception e)
				{

				}
			}
			if (mLastLocation == null)
			{
				try
				{
					mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				catch (Exception e)
				{

				}
			}
		}
		
		return mLastLocation;
	}

	public double getSpeed(){
		Location l = this.getLastLocation();
		// Returns 0 when no location is known at all, so callers can't tell "stopped" from
		// "unknown".
		return l == null ? 0 : l.getSpeed();
	}

	public boolean checkGpsStatus()
	{
		// True only with GPS enabled and a cached fix at most five minutes old: a 4-minute-old fix
		// passes, a 6-minute-old one fails. The fix may come from any provider.
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& mLastLocation != null && System.currentTimeMillis() - mLastLocation.getTime() <= GPS_TIMEOUT_THRESHOLD;
	}

	// manually reboot for instance when statuses change.
	private void reboot(){
		// Stop comes before start so that the old registration is removed under the old flags.
		// Clearing both caches makes startListening rebuild criteria and intervals from the
		// current mode.
		stopListening();
		mCriteria = null;
		mLocationRequest = null;
		startListening();
	}

	private boolean mInForeground;

	public void setForeground(boolean foreground)
	{
		mInForeground = foreground;

		// activate the thread (if it wasn't yet)
		if(!LocationService.this.isAlive())
		{
			startListening();
		}
	}

	
	public boolean requestOneSingleAccurateLocation(final LocationListener listener){
		boolean present = true;

		// Fused path: up to three high-accuracy updates about 2 s apart, each passed through this
		// service's cache and events before the caller's listener. This branch always reports
		// true.
		if(mGoogleApiConnected)
		{
			LocationRequest oneTimeLocationRequest = LocationRequest.create();
			oneTimeLocationRequest.setNumUpdates(3);
			// interval of 2 seconds
			oneTimeLocationRequest.setInterval(2000L);
			// fastest interval of 1 second
			oneTimeLocationRequest.setFastestInterval(1000L);
			// high accuracy
			oneTimeLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, oneTimeLocationRequest, new com.google.android.gms.location.LocationListener(){

				@Override
				public void onLocationChanged(Location location)
				{
					LocationService.this.onLocationChanged(location);
					if(listener != null){
						listener.onLocationChanged(location);
					}
				}}, Looper.getMainLooper());
		}
		else {
			if(mLocationManager != null){
				try
				{
					Criteria criteria = new Criteria();
					criteria.setCostAllowed(true);
					criteria.setPowerRequirement(Criteria.POWER_HIGH);
					criteria.setAccuracy(Criteria.ACCURACY_FINE);
					// requestSingleUpdate throws IllegalArgumentException when no provider matches
					// the criteria, which triggers the medium-accuracy retry below; a second
					// failure returns false.
					mLocationManager.requestSingleUpdate(criteria, new LocationListener(){

						@Override
						public void onStatusChanged(String provider, int status, Bundle extras)
						{
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {

						}

						public void onLocationChanged(Location location){
							LocationService.this.onLocationChanged(location);

							if(listener != null){
								listener.onLocationChanged(location);
							}
						}
					}, Looper.getMainLooper());

				}

				catch(IllegalArgumentException ex)
				{
					// fall back to less demanding criteria
					try
					{
						Criteria criteria = new Criteria();
						criteria.setCostAllowed(true);
						criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
						criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
						mLocationManager.requestSingleUpdate(criteria, new LocationListener(){

							@Override
							public void onStatusChanged(String provider, int status, Bundle extras)
							{
							}

							@Override
							public void onProviderEnabled(String provider) {
							}

							@Override
							public void onProviderDisabled(String provider) {

							}

							public void onLocationChanged(Location location){
								LocationService.this.onLocationChanged(location);
								if(listener != null){
									listener.onLocationChanged(location);
								}
							}
						}, Looper.getMainLooper());

					}
					catch(IllegalArgumentException ex2)
					{
						// no matching location provider available
						present = false;
					}

	              
				}} else {
					// A missing LocationManager is reported and counted as no provider available.
					Application.getErrorReporter().handleSilentException(new RuntimeException("I want a accurate location, but LocationService is not running properly :( "));
					present = false;
				}
		}

		return present;
	}

	public void requestCurrentLocation()
	{
		// The fused path posts only a non-null location, but the platform path below posts even
		// when no provider had a fix, so subscribers may receive null.
		if(this.mGoogleApiConnected){
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(this.mGoogleApiClient);
			if(mLastLocation != null){
				EventBus.getDefault().post(new OnLocationChanged(mLastLocation));
			}
		}
		else if (mLocationManager != null)
		{
			Location userBestLocation = null;

			// the last provider with a valid last known location wins
			for (String provider : mLocationManager.getAllProviders())
			{
				if (mLocationManager.getProvider(provider) != null)
				{
					Location reportedLocation = mLocationManager.getLastKnownLocation(provider);

					// A zero or negative time marks a fix that isn't usable, so it is skipped.
					if (reportedLocation != null && reportedLocation.getTime() > 0)
					{
						userBestLocation = reportedLocation;
					}
				}
			}

			EventBus.getDefault().post(new OnLocationChanged(userBestLocation));
		}
	}

	/**
	 * Used for the GoogleApiClient's location requesting.
	 */
	public com.google.android.gms.location.LocationListener getGoogleLocationListener() {
		// Created once and reused, because removeLocationUpdates must get the same listener object
		// that was registered.
		if(mLocationListenerGoogle == null){
			mLocationListenerGoogle = new com.google.android.gms.location.LocationListener(){
				@Override
				public void onLocationChanged(Location location)
				{
					LocationService.this.onLocationChanged(location);
				}};
		}
		return mLocationListenerGoogle;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		this.mGoogleApiConnected = false;

		// fall back to the platform location manager
		reboot();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Reads isConnected instead of assuming true. The reboot then removes any platform
		// registration under the old flags before choosing a path.
		this.mGoogleApiConnected =  this.mGoogleApiClient.isConnected();

		// re-connect with proper location manager
		reboot();
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Returns the instance set by the constructor. Failing that, it asks AppService and caches the
	 * answer; with no AppService it logs and returns null, which callers must handle.
	 */
	public static LocationService getInstance_(Context c)
	{
		LocationService result = null;
		if(sInstance != null)
		{
			result = sInstance;
		}
		else
		{
			if(AppService.getSharedInstance() != null)
			{
				result = AppService.getSharedInstance().getLocationService();
				sInstance = result;
			}
			else
			{
				Crashlytics.logException(new NullPointerException("AppService.getSharedInstance() is null while getting LocationService.getInstance_()"));
			}
		}

		return result;
	}
	private static LocationService sInstance;

	/**
	 * Last seen Wi-Fi-only preference, so that setMode can count a change of it as a mode change.
	 */
	private boolean mWifiOnly;

	/**
	 * Stores choice 1, drops the cached criteria and restarts listening so the next registration
	 * rebuilds them.
	 */
	public void setCoarse() {
		coarseAccurateOptimal = 1;
		mCriteria = null;
		reboot();
	}
	/**
	 * Same as setCoarse but with choice 2.
	 */
	public void setAcurate() {
		coarseAccurateOptimal = 2;
		mCriteria = null;
		reboot();
	}
	/**
	 * Same as setCoarse but with the default choice 0.
	 */
	public void setOptimal() {
		coarseAccurateOptimal = 0;
		mCriteria = null;
		reboot();
	}
}
