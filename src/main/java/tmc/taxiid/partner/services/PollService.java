/*
 * Polls a partner backend on two schedules and spreads the results through the app. The data poll,
 * driven by an alarm interval and run on BackgroundExecutor, fetches system status, settings, push
 * messages, ride state and GPS mode, and handleDataPoll turns each result into preference writes,
 * widget refreshes, DataService and AppService calls, LocationService changes and an
 * OnPartnerPollUpdate event. The taxi marker poll runs on its own daemon Timer and asks for taxis
 * around a map bounding box centre or the last known location, handing them to one listener and an
 * OnTaxiUpdate event. setStatus sends a status change, then polls again and switches the
 * LocationService mode. Whether data polling is on decides EventBus registration and whether
 * getSystemStatus and getPollSettings return server values or defaults.
 */
package tmc.taxiid.partner.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.location.Location;
import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.OnAlarmReceiver;
import tmc.taxiid.partner.OnBootReceiver;
import tmc.taxiid.partner.StatusAppWidgetProvider;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.PushMessage;
import tmc.taxiid.partner.data.PushMessage.PushMessageWrapper;
import tmc.taxiid.partner.data.RawDataListener;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.Rit.Status;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult.BarMessage;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult.GpsStatus;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult.PollSettings;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult.SystemStatus;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult.SystemStatusCode;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.data.jsonwrappers.TaxisRestResult;
import tmc.taxiid.partner.events.OnGpsStatusChange;
import tmc.taxiid.partner.events.OnLocationChanged;
import tmc.taxiid.partner.events.OnPartnerPollUpdate;
import tmc.taxiid.partner.events.OnSystemStatusUpdate;
import tmc.taxiid.partner.events.OnTaxiUpdate;
import tmc.taxiid.partner.services.RestService.RestFailure;
import tmc.taxiid.partner.services.RestService.RestResultListener;

public class PollService {
	/**
	 * Shared by every instance; the callbacks use it to log taxi poll outcomes.
	 */
	private static Logger sLogger = LoggerFactory.getLogger(PollService.class.getSimpleName());
	
	/**
	 * Lets the map side supply the area to poll and receive the taxis found; only one listener is
	 * held at a time.
	 */
	public static interface OnTaxiMarkerPollListener{
		/**
		 * Receives the stored box and returns the one to use, which replaces the stored box and
		 * may be null or empty to fall back to the device location.
		 */
		public RectF getBoundingBox(RectF boundingbox);
		public void onTaxiMarkerPoll(List<Taxi> taxiList, Filter filter);
	}

	protected boolean mDataPollingOn;
	protected boolean mTaxiMarkerPollingOn;
	protected Timer mTaxiMarkerPollTimer = null;
	protected Context mContext;
	protected LoginManager mLoginManager;
	protected RestService mRestService;
	protected DataService mDataService;
	protected OnTaxiMarkerPollListener mOnTaxiMarkerPollListener;
	Preferences_ mPref;
	/**
	 * Milliseconds between taxi marker polls; handleDataPoll overwrites it with the server data
	 * interval.
	 */
	protected long mTaxiMarkerPollInterval = 55000L;
	/**
	 * Reused as the argument to getBoundingBox on every taxi marker poll.
	 */
	protected RectF mTaxiMarkerBoundingBox = new RectF();
	protected Filter mTaxiMarkerFilter = new Filter("Allen", "all");
	/**
	 * Milliseconds between data polls; kept equal to OnAlarmReceiver.currentInterval and to the
	 * server setting by handleDataPoll.
	 */
	protected long mDataPollInterval = 55000L;
	protected boolean mUseGPS = false;
    protected double mLongitude = 0;
    protected double mLatitude = 0;
    private SystemStatus mSystemStatus;
	protected PollSettings mSystemSettings;
	/**
	 * SystemClock.uptimeMillis() at the moment mSystemSettings was last stored, the base for the
	 * countdown in getTimeToAccept.
	 */
	private long mSystemSettingsSet;
    private BarMessage mBarMessage;
    /**
     * Last status chosen as free, occupied or offline; setStatus resends it once a gps_off state
     * clears.
     */
    private SystemStatusCode preferredStatusCode = SystemStatusCode.free;

	/**
	 * Builds an ACTION_APPWIDGET_UPDATE broadcast carrying the ids of every
	 * StatusAppWidgetProvider instance, so all placed status widgets redraw from the stored
	 * preferences.
	 */
	public static void updateWidgets(Context context) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName name = new ComponentName(context, StatusAppWidgetProvider.class);
		int[] ids = widgetManager.getAppWidgetIds(name);

		Intent updateIntent = new Intent();
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		context.sendBroadcast(updateIntent);
	}

	public void setOnTaxiMarkerPollListener(OnTaxiMarkerPollListener listener) {
		this.mOnTaxiMarkerPollListener = listener;
	}

	public void useLatitudeInsteadOfBBox(double latitude, double longitute) {
		mLatitude = latitude;
		mLongitude = longitute;
		mUseGPS = true;
	}
	
	public void useBBoxInsteadOfLatitude() {
		mUseGPS = false;
	}
	
	/**
	 * Runs on the Timer thread when scheduled, or on the caller's thread when forced; a non-empty
	 * box wins over the last known location, and with neither the previous coordinates are sent
	 * again.
	 */
	protected void onTaxiMarkerPoll() {
		// Captured now so the callback reports the filter this request was made with.
		final Filter filter = mTaxiMarkerFilter;
		
		if (mOnTaxiMarkerPollListener != null)
			mTaxiMarkerBoundingBox = mOnTaxiMarkerPollListener.getBoundingBox(mTaxiMarkerBoundingBox);
		if (mTaxiMarkerBoundingBox != null && !mTaxiMarkerBoundingBox.isEmpty()) {
			// The box x axis holds longitude and the y axis latitude, so the centre gives the
			// position to search around.
			mLongitude = mTaxiMarkerBoundingBox.centerX();
			mLatitude = mTaxiMarkerBoundingBox.centerY();
		} else {
			Location location = LocationService.getInstance_(mContext).getBestLastLocation();
			if (location != null) {
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
			}
		}
 
		mRestService.freeAreaTeamViewWithLocation(new RestResultListener<TaxisRestResult>() {

			@Override
			public void onRestSuccess(HttpResponse response,
					TaxisRestResult result) {
				// Listener and EventBus both receive the same list; the debug logging below only
				// runs while a debugger is attached.
				callOnTaxiMarkerPollListener(result.getData(), filter);
				if (Debug.isDebuggerConnected()) {
					if (result != null && result.taxis != null) {
						sLogger.debug("taxiPoll OK, {} taxi's gevonden", result.taxis.size());
					} else
						sLogger.debug("taxiPoll OK, geen taxi's gevonden");
				}
			}

			@Override
			public void onRestFailure(HttpResponse response,
					TaxisRestResult result, RestFailure restFailure) {
				if (restFailure != null && response != null) {
					sLogger.error("taxiPoll niet goed (response {}): {}", response.getStatusLine(), restFailure.toString()); 
				} else if (restFailure != null)
					sLogger.error("taxiPoll niet goed {}", restFailure.toString());
				else if (response != null)
					sLogger.error("taxiPoll niet goed (response {})", response.getStatusLine());
				else
					sLogger.error("taxiPoll niet goed");
			}
			
		}, mLoginManager.getToken(), mLatitude, mLongitude, mTaxiMarkerFilter);
	}
	
	protected void callOnTaxiMarkerPollListener(List<Taxi> list, Filter filter) {
		if (mOnTaxiMarkerPollListener != null)
			mOnTaxiMarkerPollListener.onTaxiMarkerPoll(list, filter);
		EventBus.getDefault().post(new OnTaxiUpdate(list, filter));
	}
	
	/**
	 * Changing the filter triggers an immediate poll only while taxi marker polling is on;
	 * otherwise the new filter is used by the next poll.
	 */
	public void setTaxiMarkerFilter(Filter filter) {
		mTaxiMarkerFilter = filter;
		if (isTaxiMarkerPollingOn())
			forceTaxiMarkerPollUpdate();
	}
	
	public void forceTaxiMarkerPollUpdate() {
		onTaxiMarkerPoll();
	}

	public boolean isDataPollingOn() {
		return mDataPollingOn;
	}

	/**
	 * start or stop runs only on an actual change, but background GPS is started or stopped on
	 * every call, with any exception reported silently rather than thrown.
	 */
	public void setDataPollingOn(boolean dataPollingOn) {
		boolean changed = (dataPollingOn != mDataPollingOn);
		mDataPollingOn = dataPollingOn;

		if (changed) {
			if (dataPollingOn) {
				start();
			} else {
				stop();
			}
		}

		try {
			if (dataPollingOn) {
				if (mContext != null)
					OnBootReceiver.startBackgroundGps(mContext, mDataPollInterval);
			} else {
				if (mContext != null)
					OnBootReceiver.stopBackgroundGps(mContext);
			}
		} catch (Exception e) {
			Application.getErrorReporter().handleSilentException(e);
		}
	}

	public boolean isTaxiMarkerPollingOn() {
		return mTaxiMarkerPollingOn;
	}

	/**
	 * Turning on replaces any old Timer and schedules a first poll with no delay, then one every
	 * mTaxiMarkerPollInterval; the period is fixed when scheduled, so a later interval change
	 * applies only after polling is switched off and on again.
	 */
	public void setTaxiMarkerPollingOn(boolean taxiMarkerPollingOn) {
		boolean changed = (taxiMarkerPollingOn != mTaxiMarkerPollingOn);
		mTaxiMarkerPollingOn = taxiMarkerPollingOn;
		if (changed) {
			if (taxiMarkerPollingOn) {
				if (mTaxiMarkerPollTimer != null) {
					mTaxiMarkerPollTimer.cancel();
					mTaxiMarkerPollTimer.purge();
				}
				// A daemon Timer so this background thread does not keep the process alive.
				mTaxiMarkerPollTimer = new Timer("TaxiMarkerPoller", true);
				mTaxiMarkerPollTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						onTaxiMarkerPoll();
					}
				}, 0, mTaxiMarkerPollInterval);
			} else {
				mTaxiMarkerPollTimer.cancel();
				mTaxiMarkerPollTimer.purge();
				mTaxiMarkerPollTimer = null;
			}
		}
	}

	/**
	 * The flag is cleared first so that it can be set true again in AppService after this call,
	 * which skips the request or drops its result if the response has not yet been handled.
	 */
	public void onDataPoll() {
		AppService.ignoreNextDataPollResult = false;
		BackgroundExecutor.execute(new Runnable() {
			 public void run() {
				 if (!AppService.ignoreNextDataPollResult) {
					 mRestService.getPartnerPoll(new RestResultListener<PartnerPollRestResult>() {
						 @Override
						 public void onRestSuccess(HttpResponse httpResponse, PartnerPollRestResult partnerPollRestResult) {
							 if (!AppService.ignoreNextDataPollResult) {
								 handleDataPoll(httpResponse, partnerPollRestResult);
							 }
						 }

						 @Override
						 public void onRestFailure(HttpResponse httpResponse, PartnerPollRestResult partnerPollRestResult, RestFailure restFailure) {

						 }
					 }, mLoginManager.getToken(), getSpeed(), "PollService.onDataPoll");

				 }
			 }
		 });
	}

	/**
	 * Falls back to 0 when there is no LocationService instance.
	 */
	private double getSpeed() {
		return LocationService.getInstance_(getContext()) != null ? LocationService.getInstance_(getContext()).getSpeed() : 0;
	}

	/**
	 * Shared by onDataPoll, getStatus and setStatus; it expects a result with non-null
	 * system_status and settings, since both are dereferenced without checks.
	 */
	public void handleDataPoll(HttpResponse httpResponse, PartnerPollRestResult partnerPollRestResult) {
		mSystemStatus = partnerPollRestResult.system_status;
		mSystemSettings = partnerPollRestResult.settings;
		mSystemSettingsSet = SystemClock.uptimeMillis();
		mBarMessage = partnerPollRestResult.bar_message;

		// Widgets read these preferences, so they are written before updateWidgets is broadcast.
		mPref.systemStatusColor().put(mSystemStatus.color.name());
		mPref.systemStatusText().put(mSystemStatus.status_button_text);

		try {
			mPref.systemStatus().put(mSystemStatus.code.toString());
			updateWidgets(mContext);
		} catch (Exception e) {
			Application.getErrorReporter().handleSilentException(e);
		}

		// licentie aanpassen op basis van status (licentie dan wel bedrijfslicentie naar true of blijft false)

		if (mSystemStatus.getLicentie() || mSystemStatus.getBedrijfLicentie()) {
			if (mSystemStatus.getLicentie()) {
				mPref.hasLicense().put(mSystemStatus.getLicentie());
			} else {
				mPref.hasLicense().put(mSystemStatus.getBedrijfLicentie());
			}
		}
		
		if (mSystemStatus.rit_id != 0 && mSystemStatus.ritstatus != null && mSystemStatus.ritstatus != Rit.Status.unknown) {
			// Called before updateRitStatus so the status it returns can be compared with the new
			// one; ritStatusUpdated fires only when they differ.
			Status oldStatus = mDataService.checkRitStatusUpdated(mSystemStatus.rit_id, mSystemStatus.ritstatus);
			mDataService.updateRitStatus(mSystemStatus.rit_id, mSystemStatus.ritstatus);
			if (oldStatus != mSystemStatus.ritstatus) {
				mDataService.ritStatusUpdated(mSystemStatus.rit_id, oldStatus, mSystemStatus.ritstatus);
			}
        }

		// Any disagreement between the local interval, the alarm interval and the server setting
		// resets both to the server value; for example seconden 30 against 55000 stores 30000, and
		// the off/on toggle re-arms the alarm and background GPS with 30000.
		if((mDataPollInterval != ((long)mSystemSettings.seconden * 1000)) || (mDataPollInterval != OnAlarmReceiver.currentInterval) || OnAlarmReceiver.currentInterval != ((long)mSystemSettings.seconden * 1000)) {
			OnAlarmReceiver.currentInterval = mDataPollInterval = ((long)mSystemSettings.seconden * 1000);
			setDataPollingOn(false);
			setDataPollingOn(true);
		}

		// Keeps the taxi marker period equal to the data period, used when the marker Timer is
		// next created.
		mTaxiMarkerPollInterval = mDataPollInterval;
		if (partnerPollRestResult.pushmessage != null && partnerPollRestResult.pushmessage.size() > 0) {
			ArrayList<PushMessage> push_messages = new ArrayList<PushMessage>();
			for (PushMessageWrapper pushMessageWrapper: partnerPollRestResult.pushmessage) {
				if (pushMessageWrapper.message != null) {
					// Shifts fields before dispatch: the server data becomes body and loc_args
					// becomes data, so AppService.handlePushMessage sees the rearranged message.
					pushMessageWrapper.message.body = pushMessageWrapper.message.data;
					pushMessageWrapper.message.data = pushMessageWrapper.message.loc_args;
					push_messages.add(pushMessageWrapper.message);
					AppService.handlePushMessage(mContext, pushMessageWrapper.message, PollService.class.getSimpleName());
					if (pushMessageWrapper.message.rit_id != 0 && !pushMessageWrapper.message.data.equalsIgnoreCase("startBroadcastPush")) {
					}
				}
			}
		}

		// A matched ride with a real id is fetched so its offer can be shown while time to accept
		// remains.
		if (partnerPollRestResult.system_status.ritstatus == Rit.Status.matched && partnerPollRestResult.system_status.rit_id != 0) {
			mDataService.fetchRit(new RawDataListener<Rit>() {
				@Override
				public void onDataUpdateSuccess(Class<?> klass, List<Rit> rits) {
					try {
						// An empty list makes get(0) throw, which the catch below reports silently
						// instead of crashing the callback.
						Rit r = rits.get(0);
						if (r != null) {
							// Pairs the server value with the current wall clock time so
							// getTimetoaccept can yield what remains; only a positive remainder is
							// handled.
							r.setTimetoaccept(r.timetoaccept, new Date().getTime());
							if (r.getTimetoaccept() > 0) {
								handleRitAanbod(r);
							}
						}
					} catch (Exception e) {
						Application.getErrorReporter().handleSilentException(e);
					}
				}

				@Override
				public void onDataUpdateSuccess(Class<?> klass) {
					Log.e("LEGACY", "handleRitAanbod");
					Rit r = mDataService.getMatchedRit();
					if (r != null && r.getTimetoaccept() > 0) {
						handleRitAanbod(r);
					}

				}
				@Override
				public void onDataUpdateFailure(Class<?> klass,
												HttpResponse httpResponse, RestResult result,
												RestFailure restFailure) {
				}},
					partnerPollRestResult.system_status.rit_id, this);
			
		}

		try {
			// A non-null rit_actief marks that ride active in AppService; otherwise the active
			// ride is cleared.
			if(partnerPollRestResult.system_status.rit_actief != null) {
				AppService.getSharedInstance().setActiveRit(partnerPollRestResult.system_status.rit_id, partnerPollRestResult.system_status.rit_actief);
			} else {
				AppService.getSharedInstance().setActiveRit(null);
			}

		} catch(Exception e) {
			Crashlytics.logException(e);
		}

		try {
			AppService.getSharedInstance().updateForegroundNotification(mSystemStatus, new Driver_(mContext), mLoginManager.getCurrentCar());
		} catch (Exception e) {
			sLogger.error("updateNotification", e);
		}

		// phone mode always hands location control back to the device, while external mode is
		// taken only when getSystemStatus is not OFFLINE, which it is whenever data polling is
		// off.
		if (partnerPollRestResult.gps_status == GpsStatus.phone) {
			mPref.useExternalGPS().put(false);
			if (LocationService.getInstance_(getContext()) != null) {
				LocationService.getInstance_(getContext()).setCurrentModeServerControlled(false);
			}
		} else if (partnerPollRestResult.gps_status == GpsStatus.external && getSystemStatus() != SystemStatus.OFFLINE) {
			mPref.useExternalGPS().put(true);
			if (LocationService.getInstance_(getContext()) != null) {
				LocationService.getInstance_(getContext()).setCurrentModeServerControlled(true);
			}
			if (partnerPollRestResult.gps_location != null && !partnerPollRestResult.gps_location.isEmpty()) {
				// Expects "latitude,longitude", e.g. "52.1,5.3" gives latitude 52.1 and longitude
				// 5.3; any other part count is ignored.
				String[] loc = partnerPollRestResult.gps_location.split(",");
				if (loc.length == 2) {
					Location location = new Location("SERVER");
					location.setLatitude(Double.parseDouble(loc[0]));
					location.setLongitude(Double.parseDouble(loc[1]));
					if (LocationService.getInstance_(getContext()) != null) {
						LocationService.getInstance_(getContext()).onLocationChanged(location);
					}
				}
			}
		}

		// Posted last so subscribers see status, preferences and ride state already updated.
		EventBus.getDefault().post(new OnPartnerPollUpdate(PollService.class, partnerPollRestResult));
	}
	
	public void handleRitAanbod(Rit r) {
		if (r != null) {
			Log.e("TIMETOACCEPT", "PollService.handleRitAanbod   rit id: " + r.rit_id + "  " + r.timetoaccept + " -- " + r.getTimetoaccept());
			AppService.handleRitAanbod(mContext, r);
		}
	}

	public void forceDataPollUpdate() {
		onDataPoll();
	}

	public SystemStatus getSystemStatus() {

		// Note: We return an offline status object if polling is off or
		// if no status is available (mSystemStatus is null).
		return (mDataPollingOn && mSystemStatus != null)? mSystemStatus: SystemStatus.OFFLINE;
	}

	public BarMessage getBarMessage(){
		return mBarMessage;
	}

	/**
	 * A fresh default object is built on every call when no server settings apply.
	 */
	public PollSettings getPollSettings() {

		// Note: We return a settings object with default settings if
		// polling is off or if settings isn't available (mSystemSettings is null).
		return (mDataPollingOn && mSystemSettings != null)? mSystemSettings: new PollSettings();
	}

	/**
	 * Like onDataPoll but ignores the skip flag and reports to the listener, with success passing
	 * a null class.
	 */
	public void getStatus(final DataListener listener) {
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				mRestService.getPartnerPoll(new RestResultListener<PartnerPollRestResult>() {

					@Override
					public void onRestSuccess(HttpResponse httpResponse,
											  PartnerPollRestResult partnerPollRestResult) {

						handleDataPoll(httpResponse, partnerPollRestResult);

						if (listener != null) {
							listener.onDataUpdateSuccess(null);
						}
					}

					@Override
					public void onRestFailure(HttpResponse httpResponse,
											  PartnerPollRestResult result, RestFailure restFailure) {

						if (listener != null) {
							listener.onDataUpdateFailure(PartnerPollRestResult.class, httpResponse, result, restFailure);
						}
					}
				}, mLoginManager.getToken(), getSpeed(), "PollService.getStatus");
			}
		});
	}
	public void setStatus(final SystemStatusCode statusCode)
	{
		setStatus(statusCode, null);
	}

	/**
	 * Only free, occupied and offline are remembered as the preferred status and stored; other
	 * codes such as active or gps_off are sent but leave the preference unchanged.
	 */
	public void setStatus(final SystemStatusCode statusCode, final DataListener listener)
	{
		if (statusCode == SystemStatusCode.free || statusCode == SystemStatusCode.occupied || statusCode == SystemStatusCode.offline) {
			preferredStatusCode = statusCode;
			mPref.systemStatus().put(preferredStatusCode.toString());
		}

		// On success a fresh partner poll runs in the background so local state reflects the new
		// status before the mode is adjusted again and OnSystemStatusUpdate is posted.
		mRestService.setStatusSync(new RestResultListener<RestResult>() {

			@Override
			public void onRestSuccess(HttpResponse httpResponse,
									  RestResult restResult) {
				BackgroundExecutor.execute(new Runnable() {
						public void run() {
							mRestService.getPartnerPoll(new RestResultListener<PartnerPollRestResult>() {

								@Override
								public void onRestSuccess(HttpResponse httpResponse,
														  PartnerPollRestResult partnerPollRestResult) {

									handleDataPoll(httpResponse, partnerPollRestResult);

									if (listener != null) {
										listener.onDataUpdateSuccess(null);
									}

									if (statusCode == SystemStatusCode.free) {
										LocationService.getInstance_(getContext()).setMode(LocationService.Mode.BaseMode.AVAILABLE);
									}

									if (statusCode == SystemStatusCode.occupied) {
										LocationService.getInstance_(getContext()).setMode(LocationService.Mode.BaseMode.UNAVAILABLE);
									}

									if (statusCode == SystemStatusCode.active) {
										LocationService.getInstance_(getContext()).setMode(LocationService.Mode.BaseMode.ACTIVE_RIDE);
									}

									EventBus.getDefault().post(new OnSystemStatusUpdate(partnerPollRestResult.system_status));
								}

								@Override
								public void onRestFailure(HttpResponse httpResponse,
														  PartnerPollRestResult result, RestFailure restFailure) {

									// Even when the follow-up poll fails, the mode is still set
									// from the requested code, and the event carries null to
									// signal no status.
									if (listener != null)
										listener.onDataUpdateFailure(PartnerPollRestResult.class, httpResponse, result, restFailure);

									if (statusCode == SystemStatusCode.free) {
										LocationService.getInstance_(getContext()).setMode(LocationService.Mode.BaseMode.AVAILABLE);
									}

									if(statusCode == SystemStatusCode.occupied){
										LocationService.getInstance_(getContext()).setMode(LocationService.Mode.BaseMode.UNAVAILABLE);
									}

									if(statusCode == SystemStatusCode.active){
										LocationService.getInstance_(getContext()).setMode(LocationService.Mode.BaseMode.ACTIVE_RIDE);
									}
									EventBus.getDefault().post(new OnSystemStatusUpdate(null));

								}
							}, mLoginManager.getToken(), getSpeed(), "PollService.setStatus");
						}
					});

			}

			@Override
			public void onRestFailure(HttpResponse httpResponse,
									  RestResult result, RestFailure restFailure) {

				if (listener != null) {
					listener.onDataUpdateFailure(null, httpResponse, result, restFailure);
				}
			}
		}, mLoginManager.getToken(), statusCode, LocationService.getInstance_(getContext()).getBestLastLocation());

		// Sets the mode right after setStatusSync returns; && binds tighter than ||, so e.g.
		// gps_off with preferred free gives AVAILABLE, gps_off with preferred occupied gives
		// UNAVAILABLE, and a preferred offline forces OFFLINE for any code.
		if (statusCode == SystemStatusCode.offline || preferredStatusCode == SystemStatusCode.offline) {
			LocationService.getInstance_(getContext()).setMode(LocationService.Mode.BaseMode.OFFLINE);
		} else if (statusCode == SystemStatusCode.active) {
			LocationService.getInstance_(getContext()).setMode(LocationService.Mode.BaseMode.ACTIVE_RIDE);
		} else if (statusCode != SystemStatusCode.occupied && statusCode != SystemStatusCode.offline && preferredStatusCode == SystemStatusCode.free || statusCode == SystemStatusCode.free) {
			LocationService.getInstance_(getContext()).setMode(LocationService.Mode.BaseMode.AVAILABLE);
		} else {
			LocationService.getInstance_(getContext()).setMode(LocationService.Mode.BaseMode.UNAVAILABLE);
		}
	}

	/**
	 * EventBus delivers this only while registered by start; once a location is known after a
	 * gps_off status, the preferred status is sent again.
	 */
	public void onEvent(OnLocationChanged event) {
        if(mSystemStatus !=  null && mSystemStatus.code == SystemStatusCode.gps_off) {
            if(event.hasCurrentLocation()) {
                setStatus(preferredStatusCode);
            }
        }
    }

    /**
     * Same recovery as the location handler, triggered when the GPS warning is no longer needed.
     */
    public void onEvent(OnGpsStatusChange event) {
        if(mSystemStatus != null && mSystemStatus.code == SystemStatusCode.gps_off) {
            if(!event.shouldShowGPSWarning()) {
                setStatus(preferredStatusCode);
            }
        }
    }

	/**
	 * Registers for the location and GPS events above and arms the repeating data poll alarm at
	 * the current interval.
	 */
	void start() {
		mDataPollingOn = true;
		EventBus.getDefault().register(this);
		OnAlarmReceiver.setAlarm(getContext(), mDataPollInterval);
	}
	
	/**
	 * Unregistering first stops further event-driven setStatus calls once polling is off.
	 */
	void stop() {
		EventBus.getDefault().unregister(this);
		mDataPollingOn = false;
	}

	public Context getContext() {
		return mContext;
	}

	public boolean isInEmergency() {
		return false;
	}

	/**
	 * Counts down from the server time to accept using uptime since the settings arrived, rounding
	 * up: timetoaccept 30 with 12500 ms elapsed gives ceil(17.5) = 18, and 31000 ms elapsed gives
	 * -1; without settings it returns 0.
	 */
	public int getTimeToAccept() {
		int seconds = 0;
		if(mSystemSettings != null){
			long now = SystemClock.uptimeMillis();
			long elapsed = (now - mSystemSettingsSet);
			seconds = (int)Math.ceil((mSystemSettings.timetoaccept * 1000 - elapsed) / 1000f);
		}
		return seconds;
	}
}
