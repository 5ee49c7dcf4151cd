/*
 * Keeps the driver's login session: the token, the working mode, the current car and the GCM
 * registration id, held in fields and backed by the Preferences_ and Driver_ stores.
 * validateTokenThrowingException sends the token and app info to the validateDriverToken endpoint
 * and, on a true result, stores the driver fields, app settings, payment methods and map filters
 * from the reply before it saves the token. The car methods read and write the current car through
 * Utils and tell the server about a new choice, and isCurrentCarValid compares it with the
 * server's record and may switch to another car from getCars. forceLogout marks the driver
 * offline, calls logoutToken, clears local state on either outcome and restarts the splash screen.
 * getDeviceLang picks a display language by scoring locale and keyboard matches.
 */
package tmc.taxiid.partner.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.activities.SplashScreenActivity_;
import tmc.taxiid.partner.data.Car;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.DatabaseHelper;
import tmc.taxiid.partner.data.Driver;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.PersonalMessage;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.PushMessage;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.FinishActivityEvent;

public class LoginManager {

	/**
	 * Checked exception carrying the server's text for a refused login;
	 * validateTokenThrowingException raises it with error_msg when the reply's result is false.
	 */
	public static class LoginException extends Exception {
		public LoginException(String msg) {
			super(msg);
		}
	}

	/**
	 * The driver's working state; getMode derives a first value from the stored token, and setMode
	 * replaces it later.
	 */
	public static enum Mode {
		OFFLINE, AVAILABLE, BUSY
	}
	
	/**
	 * Application context; LoginManager_.init_ sets it together with mDriver, mRestService and
	 * mPref. forceLogout does nothing while it is null.
	 */
	Context mContext;
	
	Driver_ mDriver;
	
	RestService mRestService;

	Preferences_ mPref;
	
	DataService mDataService;

	/**
	 * Cached current car. While it is null, getCurrentCar reads the stored JSON again on each
	 * call.
	 */
	private Car mCar;
	
	/**
	 * Null until the first getMode call, which derives the mode from the stored token.
	 */
	protected Mode mMode = null;
	
	/**
	 * Gets the DataService singleton on first use; returns null while mContext is null.
	 */
	private DataService getDataService() {
		if (mDataService == null && mContext != null) {
			mDataService = DataService_.getInstance_(mContext);
		}
		return mDataService;
	}
	
	/**
	 * In-memory copy of the stored token; getToken fills it on demand, and logout clears it.
	 */
	private String mToken = null;

	/**
	 * Default logout clearing: the current token is kept as previousToken.
	 */
	public void forgetToken() {
		forgetToken(true);
	}

	/**
	 * Order matters here: the token is copied to previousToken before it is removed, and prevToken
	 * is read into a local before clear() wipes the preferences, so it can be written back at the
	 * end. Example: with token "abc" stored and true passed, previousToken ends as "abc"; with
	 * false it ends empty.
	 */
	public void forgetToken(boolean savePreviousToken) {
		if(savePreviousToken && mPref.token().exists()) {
			mPref.previousToken().put(mPref.token().get());
		}
		mPref.token().remove();
		mToken = null;
		Log.e("TOKEN", "after logout:" + mPref.token().get());
		String prevToken = mPref.previousToken().get();
		// When not saving, prevToken is dropped so the step after clear() writes nothing back.
		if(!savePreviousToken) {
			mPref.previousToken().remove();
			prevToken = null;
		}
		mPref.clear();
		// A null car skips the selectCar request, so this only clears the stored car.
		setCurrentCar(null);
		mDriver.clear();
		// clear() wipes every preference, so the saved previous token is written back
		if(savePreviousToken && !TextUtils.isEmpty(prevToken)) {
			mPref.previousToken().put(prevToken);
		}
	}

	/**
	 * With no mode set yet, any non-null stored token gives AVAILABLE and a null one gives
	 * OFFLINE; the result is cached in mMode, so later token changes don't affect it until setMode
	 * is called.
	 */
	public LoginManager.Mode getMode() {
		if (mMode == null) {
			mMode = LoginManager.Mode.OFFLINE;
			if (mPref.token().get() != null) {
				mMode = LoginManager.Mode.AVAILABLE;
			}
		}
		return mMode;
	}

	/**
	 * Only an actual change is applied; switching to OFFLINE also puts the LocationService into
	 * its offline base mode, while AVAILABLE and BUSY leave the location mode as it is.
	 */
	public void setMode(LoginManager.Mode mode) {
		if (mMode != mode) {
			mMode = mode;
			if (mMode == LoginManager.Mode.OFFLINE) {
				LocationService.getInstance_(mContext).setMode(LocationService.Mode.BaseMode.OFFLINE);
			}
		}
	}
	
	/**
	 * Reloads from preferences when the cached token is null, or when it is empty and the stored
	 * one is not, so a token stored by another path is picked up. Each call also tags Crashlytics
	 * reports with the token.
	 */
	public String getToken() {
		if(mToken == null || ("".equals(mToken) && !"".equals(mPref.token().get()))) {
			mToken = mPref.token().get();
		}
		Crashlytics.setUserIdentifier(mToken);
		return mToken;
	}

	/**
	 * Both a null token and an empty one count as logged out.
	 */
	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(getToken());
	}

	/**
	 * Returns "0" when no registration id has been stored.
	 */
	protected String getRegistrationId() {
		return mPref.registrationId().getOr("0");
	}

	/**
	 * A non-null id is stored, and only when it differs from the stored one is it sent to
	 * validateDriverToken on a background thread. A null id removes the stored one and sends
	 * nothing.
	 */
	protected void setRegistrationId(String registrationID) {
		if (mPref.registrationId().exists()) {
			
		}
		if (registrationID != null) {
			boolean changed = !registrationID.equals(mPref.registrationId().get());
			
			mPref.registrationId().put(registrationID);
			if (changed) {
				HashMap<String, String> map = new HashMap<String, String>();
				final List<String> paramList = new ArrayList<String>();
				
				// The app info pairs from addAppInfo become the first entries of the flat
				// parameter list.
				map = mRestService.addAppInfo(map);
				
				// Params alternate key and value, e.g. app info pairs followed by "token", t,
				// "toestelcode", id, "gcm", "true".
				for(Map.Entry<String, String> entry : map.entrySet()) {
					paramList.add(entry.getKey());
					paramList.add(entry.getValue());
				}

				paramList.add("token");
				paramList.add(getToken());
				paramList.add("toestelcode");
				paramList.add(registrationID);
				paramList.add("gcm");
				paramList.add("true");

				final String[] params = paramList.toArray(new String[paramList.size()]);
				// announce the new registration id to the server off the calling thread
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						// An exception from the request is logged under REGISTER_ID and not
						// rethrown, so registration never fails the caller.
						try {
							Pair<Request,HttpResponse> response = HttpRequest.get(true, "validateDriverToken", getToken(), null, params);
							if (response != null) {
								HttpResponse second = response.second;
							}
						} catch(Exception e) {
							Log.e("REGISTER_ID", "validateDriverToken", e);
						}
					}
				});
			}
		} else {
			mPref.registrationId().remove();
		}
	}

	public void registerGCM(String registrationID) {
		setRegistrationId(registrationID);
	}

	/**
	 * The argument is ignored; any call clears the stored registration id without contacting the
	 * server.
	 */
	public void unregisterGCM(String registrationID) {
		setRegistrationId(null);
	}

	/**
	 * Validates the current token; any exception is reported silently and the result is then
	 * false.
	 */
	public boolean validateToken(final BaseActivity context) {
		boolean result = false;

		try {
			result = validateTokenThrowingException(context, getToken());
		} catch (Exception e) {
			e.printStackTrace();
			Application.getErrorReporter().handleSilentException(e);
		}
		return result;
	}
	
	/**
	 * Validates a given token, for example one not yet stored; on success
	 * validateTokenThrowingException stores it as the current token.
	 */
	public boolean validateToken(final BaseActivity context, final String token) {
		boolean result = false;
		try {
			result = validateTokenThrowingException(context, token);
		} catch (Exception e) {
			e.printStackTrace();
			Application.getErrorReporter().handleSilentException(e);
		}
		return result;
	}
	
	/**
	 * Blocking call to validateDriverToken with the token, the stored registration id and the gcm
	 * flag. It returns true only for HTTP 200 with a JSON result of true; then each of the driver,
	 * app_settings, payment_methods and map_filters blocks that is present gets processed, and the
	 * token is cached and stored last. A missing response leaves the result false.
	 */
	public boolean validateTokenThrowingException(final BaseActivity context, String token) throws Exception {
		boolean result = false;
		
		HttpResponse response = null;
		
		HashMap<String, String> map = new HashMap<String, String>();
		
		map = mRestService.addAppInfo(map);

		final List<String> paramList = new ArrayList<String>();

		for(Map.Entry<String, String> entry : map.entrySet()) {
			paramList.add(entry.getKey());
			paramList.add(entry.getValue());
		}

		paramList.add("token");
		paramList.add(token);
		paramList.add("toestelcode");
		paramList.add(getRegistrationId());
		paramList.add("gcm");
		paramList.add("true");

		final String[] params = paramList.toArray(new String[paramList.size()]);

		Pair<Request,HttpResponse> httpResult = HttpRequest.get(true, "validateDriverToken", token, null, params);
		if(httpResult != null) {
			response = httpResult.second;
		}
		
		if(response == null) {
		} else if (response.getStatusLine().getStatusCode() != 200) {
			Crashlytics.log(httpResult.first.urlString());
			String log = httpResult.second.getEntity().toString();
			Crashlytics.log(log);
			if (!TextUtils.isEmpty(log)) {
				try {
					JsonNode json = RestService.parseResponse(response);
					JsonNode resultNode = json.get("result");
					boolean res = resultNode.asBoolean();
					JsonNode driverNode = json.get("driver");
					
					throw new LoginException(log);
				} catch (Exception e) {
				}
			}
		} else {
			try {
				JsonNode json = RestService.parseResponse(response);
				JsonNode resultNode = json.get("result");
				result = resultNode.asBoolean();
				JsonNode driverNode = json.get("driver");
				JsonNode appSettings = json.get("app_settings");
				JsonNode paymentMethods = json.get("payment_methods");
				JsonNode mapFilters = json.get("map_filters");
				// A false result stops here, before anything is stored, with the server's
				// error_msg as the exception message.
				if(!result) {
					throw new LoginException(json.get("error_msg").asText());
				}
				
				// Each block is optional; a missing one leaves its earlier stored values as they
				// were.
				if (driverNode != null) {			
					processDriverNode(driverNode);
				}

				if(appSettings != null) {
					processAppSettings(appSettings);
				}
				if(paymentMethods != null) {
					processPaymentMethods(paymentMethods);
				}
				if(mapFilters != null) {
					processMapFilters(mapFilters);
				}

				// The token is saved only after every block has been processed, so an exception in
				// any step leaves the stored token unchanged.
				mToken = token;
				mPref.token().put(mToken);
			} catch(IllegalStateException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) { 
				throw e;
			}
		}
		return result;
	}

	/**
	 * Each flag has its own try: a missing key makes get return null and throw, which skips just
	 * that flag. All puts are written together by the single apply at the end.
	 */
	private void processPaymentMethods(JsonNode paymentMethods) {
		Preferences_.PreferencesEditor_ editor = mPref.edit();
		
		try {
			editor.paymentMethodsContant().put(paymentMethods.get("contant").asBoolean());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			editor.paymentMethodsCreditcard().put(paymentMethods.get("creditcard").asBoolean());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			editor.paymentMethodsPin().put(paymentMethods.get("pin").asBoolean());
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			editor.paymentMethodsOpRekening().put(paymentMethods.get("oprekening").asBoolean());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		editor.apply();
	}

	/**
	 * Converts the JSON array into Filter objects and numbers each one by its position, e.g. the
	 * third filter gets order 2, before handing the list to DataService.
	 */
	private void processMapFilters(JsonNode mapFiltersNode) {
		CollectionType type = 
			TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, Filter.class);
		
		List<Filter> filters = RestService.sMapper.convertValue(mapFiltersNode, type);
		for(int i=0; i < filters.size(); i++) {
			filters.get(i).order = i;
		}
		
		getDataService().setMapFilters(filters);
	}

	/**
	 * Most flags are true only for "y" in any case, while tab_new_ride and tab_taxi_list are true
	 * unless the value is "n", so "x" turns them on and off the others. A missing key skips only
	 * that setting. The last three settings store the raw text. All changes go out in one apply.
	 */
	private void processAppSettings(JsonNode appSettings) {
		Preferences_.PreferencesEditor_ editor = mPref.edit();
		try {
			editor.appSettingsAllowTime().put(appSettings.get("allow_time").asText().equalsIgnoreCase("y"));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			editor.appSettingsTimeChange().put(appSettings.get("allow_time_change").asText().equalsIgnoreCase("y"));
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			editor.appSettingsTabLogo().put(appSettings.get("tab_logo").asText().equalsIgnoreCase("y"));
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			editor.appSettingsTabMap().put(appSettings.get("tab_map").asText().equalsIgnoreCase("y"));
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			editor.appSettingsTabRides().put(appSettings.get("tab_rides").asText().equalsIgnoreCase("y"));
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			editor.appSettingsTabNewRides().put(!appSettings.get("tab_new_ride").asText().equalsIgnoreCase("n"));
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			editor.appSettingsTabTaxiList().put(!appSettings.get("tab_taxi_list").asText().equalsIgnoreCase("n"));
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			editor.appSettingsTabSectors().put(appSettings.get("tab_sectors").asText().equalsIgnoreCase("y"));
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			editor.appSettingsNoGPSAllowed().put(appSettings.get("no_gps_allowed").asText());
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			editor.appSettingsCurrencySign().put(appSettings.get("currency_sign").asText());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			editor.appSettingsDateFormat().put(appSettings.get("date_format").asText());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		editor.apply();
	}

	// Stores every driver field whose name matches a method of Driver, typed by that method's return type
	@SuppressWarnings("unchecked")
	private void processDriverNode(JsonNode driverNode) {
		
		// Every driver field is read as a string, keyed by its JSON name, to be matched against
		// Driver's method names.
		HashMap<String,String> values = RestService.sMapper.convertValue(driverNode, 
			TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, String.class));

		SharedPreferences.Editor editor = mDriver.getSharedPreferences().edit();
		
		// Values are converted by the method's return type; a value that won't parse, e.g. "abc"
		// for an int, or a missing one for a number type, is skipped with a stack trace. Return
		// types other than those listed are ignored.
		for(Method method: Driver.class.getDeclaredMethods()) {
			Class<?> type = method.getReturnType();
			if(!values.containsKey(method.getName())) {
				continue;
			}
			if(type == String.class) {
				editor.putString(method.getName(), values.get(method.getName()));
			} else if(type == Float.class || type == float.class) {
				try {
					editor.putFloat(method.getName(), Float.valueOf(values.get(method.getName())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(type == Integer.class || type == int.class) {
				try {
					editor.putInt(method.getName(), Integer.valueOf(values.get(method.getName())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(type == Long.class || type == long.class) {
				try {
					editor.putLong(method.getName(), Long.valueOf(values.get(method.getName())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if((type == Boolean.class || type == boolean.class) && values.get(method.getName()) != null) {
				// A null value is skipped and the earlier value is kept.
				String value = values.get(method.getName());
				// "true", "yes" and "y" in any case give true; any other text, e.g. "1", stores
				// false.
				boolean bvalue = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("y");
				editor.putBoolean(method.getName(), bvalue);
			}
		}
		// commit writes synchronously, unlike the apply used for app settings and payment methods.
		editor.commit();
	}

	/**
	 * When nothing is cached, it tries loading the stored car first, so the result is true if a
	 * car is either in memory or stored.
	 */
	public boolean hasCurrentCar() {
		boolean result = true;
		if (mCar == null) {
			getCurrentCar();
			result = mCar != null ? true : false;
		}
		return result;
	}
	
	public Car getCurrentCar() {
		if (mCar == null) {
			mCar = Utils.readJsonObject(mContext, Car.class);
		}
		return mCar;
	}
	
	/**
	 * Stores the car, or clears it for null, and tells the server about a non-null car through
	 * selectCar. Both callbacks are empty, so the local choice stands whatever the server answers.
	 */
	public void setCurrentCar(Car car) {
		mCar = car;
		Utils.writeJsonObject(mContext, mCar, Car.class);
		if (mCar != null) {
			mRestService.selectCar(new RestService.RestResultListener<RestResult>() {

				@Override
				public void onRestSuccess(HttpResponse response, RestResult result) {
				}

				@Override
				public void onRestFailure(HttpResponse response, RestResult result, RestService.RestFailure failure) {
				}
				
			}, getToken(), mCar.id);
		}
	}
	
	/**
	 * Blocking call to validateFreeCar. It returns false if there is no current car, no response
	 * (after a connectivity check when a context is given), or a false result. If the server's
	 * kenteken matches the current plate ignoring case, it returns true. Otherwise it looks up
	 * that plate in getCars and switches to the match: current "AB-12" and server "ab-12" gives
	 * true with no switch.
	 */
	public boolean isCurrentCarValid(BaseActivity context) {
		if (getCurrentCar() == null) {
			return false;
		}
		boolean result = false;
		JsonNode json = null;
		HttpResponse response = null;
		
		Pair<Request,HttpResponse> httpResult = HttpRequest.get("validateFreeCar", mToken, null);
		if(httpResult != null) {
			response = httpResult.second;
		}
		
		if(response == null) {
			if (context != null) {
				Utils.checkConnectivity(context);
			}
		} else {
			json = RestService.parseResponse(response);
			
			result = json.findPath("result").asBoolean();
			if (result) {
				String licensePlate = json.findPath("kenteken").asText();
				if (licensePlate == null) {
					result = false;
				} else {

					// the server reports another car: switch to it if it is one of the driver's cars
					if (getCurrentCar() == null || getCurrentCar().licensePlate == null || 
						!getCurrentCar().licensePlate.equalsIgnoreCase(licensePlate)) {
						List<Car> cars = getCars();
						// A null car list is walked as empty, which ends in false.
						for(Car car:cars != null ? cars : new ArrayList<Car>()) {
							if(licensePlate.equalsIgnoreCase(car.licensePlate)) {
								setCurrentCar(car);
								return true;
							}
						}
						return false;
					}
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Blocking call to getCars. It returns null when there is no response, when "cars" is not an
	 * array, or on a parse or IO error, and an empty list for status 500. Other statuses,
	 * including non-200 ones reported silently, are parsed. Each item's "car" object becomes one
	 * Car, so {"cars":[{"car":{..}},{"car":{..}}]} gives two cars.
	 */
	public List<Car> getCars() {
		List<Car> result = null;

		Pair<Request,HttpResponse> httpResult = HttpRequest.get("getCars", getToken(), null);
		HttpResponse response = null;
		if(httpResult != null) {
			response = httpResult.second;
		}

		if (response == null) {
			result = null;
		} else {
			result = new ArrayList<Car>();
			try {
				InputStream content = response.getEntity().getContent();
				if(response.getStatusLine().getStatusCode() != 200) {
					Crashlytics.log(httpResult.first.urlString());
					Crashlytics.log(httpResult.second.getEntity().toString());
					Application.getErrorReporter().handleSilentException(
							new RemoteException("response for getCars is not 200"));
				}
				// With status 500 the body is not parsed and the result stays an empty list.
				if (response.getStatusLine().getStatusCode() == 500) {
				} else {
					JsonNode json = RestService.sMapper.readTree(content);
					// findPath searches the whole tree, so "cars" may sit at any depth.
					JsonNode node = json.findPath("cars");

					if (node.isArray()) {
						for (JsonNode item : node) {
							JsonNode carNode = item.get("car");
							result.add(RestService.sMapper.convertValue(carNode, Car.class));
						}
					} else {
						result = null;
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				result = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Nothing happens without a context. Otherwise the offline status is sent to the poll service
	 * and the notification is updated before logoutToken. Both outcomes set OFFLINE, drop the
	 * token, car and driver, post FinishActivityEvent and open the splash screen as a new task
	 * with the old token attached. Only success also keeps previousToken, wipes the preferences
	 * and clears the database.
	 */
	public void forceLogout() {

		if(mContext != null) {
			AppService.getSharedInstance().getPollService().setStatus(PartnerPollRestResult.SystemStatusCode.offline, new DataListener() {

				@Override
				public void onDataUpdateSuccess(Class<?> clazz) {
				}

				@Override
				public void onDataUpdateFailure(Class<?> clazz, HttpResponse response, RestResult result,
						RestService.RestFailure failure) {
				}
			});
			
			AppService.getSharedInstance().updateForegroundNotification(new PartnerPollRestResult.SystemStatus(PartnerPollRestResult.SystemStatusCode.offline), null, null);
			
			// The token is read before logout so both callbacks can pass it on after the stored
			// token has been removed.
			final String token = getToken();
			
			mRestService.logoutToken(new RestService.RestResultListener<RestResult>() {

				@Override
				public void onRestSuccess(HttpResponse response, RestResult result) {
					setMode(Mode.OFFLINE);
					forgetToken(true);
					DatabaseHelper dbHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
					dbHelper.clearDatabase(dbHelper.getConnectionSource());
					
					EventBus.getDefault().post(new FinishActivityEvent());

					Intent intent = new Intent(mContext, SplashScreenActivity_.class);
					intent.putExtra("how", "opened from successfull logout");
					intent.putExtra("previousToken", token);
					// NEW_TASK is needed because mContext need not be an activity; CLEAR_TOP with
					// SINGLE_TOP brings an existing splash screen to the front instead of stacking
					// a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);

				}

				@Override
				public void onRestFailure(HttpResponse response, RestResult result, RestService.RestFailure failure) {
					setMode(Mode.OFFLINE);
					// Unlike success, only the token is removed here; other preferences and the
					// database stay.
					mPref.token().remove();
					mToken = null;
					setCurrentCar(null);
					mDriver.clear();

					EventBus.getDefault().post(new FinishActivityEvent());
					
					Intent intent = new Intent(mContext, SplashScreenActivity_.class);
					intent.putExtra("how", "opened from failed logout");
					intent.putExtra("previousToken", token);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);

				}
			}, getToken());
		}
	}
	
	/**
	 * With a message, logout waits for the OK button, since the dialog can't be cancelled. Without
	 * a message, with no current activity, or with a context that is neither kind, logout happens
	 * at once.
	 */
	public void forceLogout(PersonalMessage message) {
		if(mContext != null && mContext instanceof Application) {
			Activity activity = ((Application)mContext).getCurrentActivity();
			if (message != null && activity != null) {
				new AlertDialog.Builder(activity)
				.setTitle(message.title)
				.setMessage(message.message)
				.setCancelable(false)
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						forceLogout();					
					}
				}).show();
			}
			else {
				forceLogout();
			}
		} else if(mContext != null && mContext instanceof BaseActivity) {
			if (message != null) {
				// An activity context can host the dialog itself, so no current-activity lookup is
				// needed.
				new AlertDialog.Builder(mContext)
				.setTitle(message.title)
				.setMessage(message.message)
				.setCancelable(false)
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						forceLogout();					
					}
				}).show();
			}
			else {
				forceLogout();
			}
			
		} else {
			forceLogout();
		}
	}
	
	/**
	 * Same as the PersonalMessage variant, for a push message.
	 */
	public void forceLogout(PushMessage message) {
		if(mContext != null && mContext instanceof Application) {
			Activity activity = ((Application)mContext).getCurrentActivity();
			if (message != null && activity != null) {
				// The dialog text comes from the push message's body field rather than a message
				// field.
				new AlertDialog.Builder(activity)
				.setTitle(message.title)
				.setMessage(message.body)
				.setCancelable(false)
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						forceLogout();					
					}
				}).show();
			}
			else {
				forceLogout();
			}
		} else if(mContext != null && mContext instanceof BaseActivity) {
			if (message != null) {
				new AlertDialog.Builder(mContext)
				.setTitle(message.title)
				.setMessage(message.body)
				.setCancelable(false)
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						forceLogout();					
					}
				}).show();
			}
			else {
				forceLogout();
			}
			
		} else {
			forceLogout();
		}
	}
	
	/**
	 * Among the stored availableLanguages, or en, nl, fr and de when none are stored, picks the
	 * one with the highest score. Ties keep the first one met in set order, and if every score is
	 * zero it returns "en" even when "en" is not in the set. Example: default and configuration
	 * locales both fr plus two enabled fr keyboard subtypes score 100+100+5+5=210.
	 */
	public static String getDeviceLang(Context context) {
		String result = "en";

		Preferences_ pref = new Preferences_(context);
		
		Set<String> langSet = pref.availableLanguages().getOr(null);
		
		if (langSet == null || langSet.size() == 0) {
			langSet = new HashSet<String>();
			langSet.add("en");
			langSet.add("nl");
			langSet.add("fr");
			langSet.add("de");
		}
		
		int resultPriority = 0;
		for(String lang:langSet) {
			int priority = getPriorityForLang(context, lang);
			if (priority > resultPriority) {
				result = lang;
				resultPriority = priority;
			}
		}
		
		return result;
	}
	
	// Scores a language by the default locale, the configuration locale and the enabled latin keyboard subtypes
	private static int getPriorityForLang(Context context, String lang) {
		// Any exception, such as a missing input method service, is reported silently and the
		// score reached so far is returned.
		int priority = 0;
		try {

			Locale loc = Locale.getDefault();
			if (loc != null && loc.getLanguage() != null) {
				String sloc = loc.getLanguage();
				if (lang.equalsIgnoreCase(sloc)) {
					priority += 100;
				}
			}

			if (context != null) {
				if (context.getResources() != null) {
					if (context.getResources().getConfiguration() != null) {
						if (context.getResources().getConfiguration().locale != null) {
								if (lang.equalsIgnoreCase(context.getResources().getConfiguration().locale.getLanguage())) {
								priority += 100;
							}
						}
					}
				}
			}

			InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

			List<InputMethodInfo> mtils = mgr.getEnabledInputMethodList();
			List<InputMethodSubtype> mIMESubtypes = null;
			
			for (InputMethodInfo nim : mtils) {
				String cId = nim.getId();
				// Only enabled input methods whose id contains "atin" are checked; each of their
				// enabled keyboard subtypes whose locale language equals lang adds 5, compared
				// case-sensitively unlike the locale checks.
				if (cId.contains("atin")) {
					if (mgr.getEnabledInputMethodSubtypeList(nim, true) != null) {
						mIMESubtypes = mgr.getEnabledInputMethodSubtypeList(nim, true);
					}

					if (mIMESubtypes != null) {
						for (InputMethodSubtype ims : mIMESubtypes) {
							if (ims.getMode().equals("keyboard")) {
								String curLang = new Locale(ims.getLocale()).getLanguage();
								if (curLang.equals(lang)) {
									priority += 5;
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Application.getErrorReporter().handleSilentException(e);
		}
		return priority;
	}

}
