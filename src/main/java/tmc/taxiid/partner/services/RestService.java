/*
 * Wraps the backend calls and one Places lookup. Each public method turns its arguments into key,
 * value strings with params, or with rideParams for new rides, and hands them to get or post.
 * Those run HttpRequest and pass the raw response to answer. answer parses the body once with the
 * shared sMapper, sorts the outcome into success or one RestFailure and calls the listener. The
 * backend and Places addresses live in static fields that readBackendUrl sets at class load and
 * again for each injected bean, and all instances share them. setStatusSync is the call that runs
 * on its caller's thread.
 */
package tmc.taxiid.partner.services;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.Pair;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.squareup.okhttp.Request;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tmc.taxiid.partner.BuildConfig;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Bericht;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.FavoriteAddress;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Location;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.data.VasteKlant;
import tmc.taxiid.partner.data.jsonwrappers.BerichtRestResult;
import tmc.taxiid.partner.data.jsonwrappers.BroadCastRestResult;
import tmc.taxiid.partner.data.jsonwrappers.CityRestResult;
import tmc.taxiid.partner.data.jsonwrappers.DetailSearchRestResult;
import tmc.taxiid.partner.data.jsonwrappers.EmailValidation;
import tmc.taxiid.partner.data.jsonwrappers.FavoriteAddressRestResult;
import tmc.taxiid.partner.data.jsonwrappers.FavoriteDriversRestResult;
import tmc.taxiid.partner.data.jsonwrappers.MobileValidation;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.data.jsonwrappers.PaymentRestResult;
import tmc.taxiid.partner.data.jsonwrappers.PersonalMessageRestResult;
import tmc.taxiid.partner.data.jsonwrappers.PhoneValidation;
import tmc.taxiid.partner.data.jsonwrappers.ReserveringenRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.data.jsonwrappers.StreetRestResult;
import tmc.taxiid.partner.data.jsonwrappers.TaxisRestResult;
import tmc.taxiid.partner.data.jsonwrappers.VasteKlantRestResult;

/**
 * The backend's web service. Reads go by GET to GETDATA_URL, changes by POST to CHANGE_URL, both
 * through HttpRequest. The answer is parsed into the result class the listener names and handed to
 * the listener on the main thread (RestService_ runs the requests in the background).
 */
@EBean
public class RestService {

	/**
	 * Shared by all instances; parseResponse logs its warnings here and answer logs its errors and
	 * failures.
	 */
	private static final Logger sLogger = LoggerFactory.getLogger("RestService");

	/**
	 * System property that points the app at another backend, e.g. http://127.0.0.1:8080/inspire/
	 */
	public static final String BACKEND_URL_PROPERTY = "taxiid.backend.url";
	/**
	 * Used when the property is unset or blank.
	 */
	private static final String DEFAULT_BASE_URL = "http://webservice.fleetapp.example/inspire/";
	/**
	 * Places requests go to the public service only with the default backend; with a custom
	 * backend, that backend's host also serves the Places path.
	 */
	private static final String GOOGLE_PLACES_URL = "https://maps.googleapis.com/maps/api/place/";

	/**
	 * Unknown JSON properties are skipped, so extra fields in a reply do not turn it into
	 * PARSE_ERROR; shared by every instance.
	 */
	public static ObjectMapper sMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Rewritten by readBackendUrl. GETDATA_URL and CHANGE_URL end in a ? so that a query can
	 * follow.
	 */
	public static String BASE_URL;
	public static String GETDATA_URL;
	public static String CHANGE_URL;
	public static String PLACES_URL;

	static {
		// Runs once at class load, so the URLs are set before the first bean exists.
		readBackendUrl();
	}

	public enum RestFailure {
		/** No answer: the server could not be reached. */
		CONNECTION,
		/** The server answered with another status than 200. */
		HTTP_ERROR,
		/** The answer is no JSON of the expected shape. */
		PARSE_ERROR,
		/** The server answered "result": false; error and error_msg tell why. */
		SERVER_ERROR,
		DB_ERROR
	}

	public interface RestResultListener<T extends RestResult> {
		void onRestSuccess(HttpResponse response, T result);

		/**
		 * result is the parsed answer when there was one, else null.
		 */
		void onRestFailure(HttpResponse response, T result, RestFailure failure);
	}

	/**
	 * Used for the location lookup and for the Places key string.
	 */
	@RootContext
	Context mContext;

	@AfterInject
	void onAfterInject() {
		readBackendUrl();
	}

	/**
	 * The setting is read again for every new bean, so a changed property takes effect for the
	 * requests made after it.
	 */
	static void readBackendUrl() {
		String base = System.getProperty(BACKEND_URL_PROPERTY);
		// A property that is unset or only whitespace keeps the defaults.
		if (base == null || base.trim().length() == 0) {
			BASE_URL = DEFAULT_BASE_URL;
			PLACES_URL = GOOGLE_PLACES_URL;
		} else {
			// The trimmed value gets one trailing / if it lacks one: a value ending in /inspire
			// becomes .../inspire/, while .../inspire/ is left as it is.
			BASE_URL = base.trim().endsWith("/") ? base.trim() : base.trim() + "/";
			// URI.create throws IllegalArgumentException, out of this method, for a value it
			// cannot parse.
			URI uri = URI.create(BASE_URL);
			PLACES_URL = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + "/maps/api/place/";
		}
		GETDATA_URL = BASE_URL + "getdata?";
		CHANGE_URL = BASE_URL + "change?";
	}

	/**
	 * Never throws: an answer that can't be read or parsed gives a MissingNode.
	 */
	public static JsonNode parseResponse(HttpResponse response) {
		try {
			// The entity's toString gives the body text. Any exception is caught, including one
			// from a null entity. A null tree, which readTree can give for an empty body, falls
			// through to MissingNode too, so callers can use path and isObject without null
			// checks.
			JsonNode node = sMapper.readTree(response.getEntity().toString());
			if (node != null) {
				return node;
			}
		} catch (Exception e) {
			sLogger.warn("parseResponse: {}", e.toString());
		}
		return MissingNode.getInstance();
	}

	//------------------------------------------------------------------------
	//
	// Plumbing
	//
	//------------------------------------------------------------------------

	@Background
	public <T extends RestResult> void get(String action, RestResultListener<T> listener, Class<T> resultClass, String token, String... params) {
		// Only GET requests carry the last known location. A null pair means there was no HTTP
		// answer and becomes CONNECTION in answer; true sends the outcome to the main thread.
		Pair<Request, HttpResponse> response = HttpRequest.get(action, token, getLastLocation(), params);
		answer(listener, response != null ? response.second : null, resultClass, true);
	}

	@Background
	public <T extends RestResult> void post(String action, RestResultListener<T> listener, Class<T> resultClass, String token, String... params) {
		// POST requests carry no location.
		Pair<Request, HttpResponse> response = HttpRequest.post(action, token, params);
		answer(listener, response != null ? response.second : null, resultClass, true);
	}

	/**
	 * Success needs status 200, a parsable answer and no "result": false. On the main thread
	 * unless onUiThread is false; then on the caller's thread.
	 */
	<T extends RestResult> void answer(RestResultListener<T> listener, HttpResponse response, Class<T> resultClass, boolean onUiThread) {
		T result = null;
		RestFailure failure = null;
		if (response == null) {
			failure = RestFailure.CONNECTION;
		} else {
			// The body is parsed before the status is checked, so that even a failing answer can
			// hand its parsed body to onRestFailure.
			JsonNode json = parseResponse(response);
			// Only a JSON object is mapped; an array, a bare value or MissingNode leaves result
			// null, and a mapping error is logged and also leaves it null.
			if (json.isObject()) {
				try {
					result = sMapper.treeToValue(json, resultClass);
				} catch (Exception e) {
					sLogger.error("answer: can't read {}", resultClass.getSimpleName(), e);
				}
			}
			// The order decides the failure: status first, then parsing, then the result flag.
			// Example: status 500 with a readable body gives HTTP_ERROR along with that result;
			// status 200 with "result": false gives SERVER_ERROR with the parsed result; status
			// 200 where result is missing or a string counts as success.
			if (response.getStatusLine().getStatusCode() != 200) {
				failure = RestFailure.HTTP_ERROR;
			} else if (result == null) {
				failure = RestFailure.PARSE_ERROR;
			} else if (json.path("result").isBoolean() && !json.path("result").asBoolean()) {
				failure = RestFailure.SERVER_ERROR;
			}
		}
		if (failure != null) {
			sLogger.debug("request failed: {}", failure);
		}
		// With a null listener the request is still sent and its outcome logged, but nobody is
		// told.
		if (listener == null) {
			return;
		}
		// On the synchronous path the listener is called directly, on the thread that ran the
		// request.
		if (onUiThread) {
			if (failure == null) {
				callOnRestSuccess(listener, response, result);
			} else {
				callOnRestFailure(listener, response, result, failure);
			}
		} else {
			if (failure == null) {
				listener.onRestSuccess(response, result);
			} else {
				listener.onRestFailure(response, result, failure);
			}
		}
	}

	/**
	 * RestService_ overrides these two to post the call to the main thread; answer calls them on
	 * the generated instance, so it goes through that override.
	 */
	@UiThread
	<T extends RestResult> void callOnRestSuccess(RestResultListener<T> listener, HttpResponse response, T result) {
		listener.onRestSuccess(response, result);
	}

	@UiThread
	<T extends RestResult> void callOnRestFailure(RestResultListener<T> listener, HttpResponse response, T result, RestFailure failure) {
		listener.onRestFailure(response, result, failure);
	}

	private android.location.Location getLastLocation() {
		// Either the service or its last location may be null, and a null goes on to
		// HttpRequest.get as it is.
		LocationService locationService = LocationService.getInstance_(mContext);
		return locationService != null ? locationService.getBestLastLocation() : null;
	}

	/**
	 * Key, value, key, value... as strings; a null value is sent empty.
	 */
	private static String[] params(Object... keyValues) {
		// Example: params("rit_id", 42L, "stack", null) gives {"rit_id", "42", "stack", ""};
		// numbers, booleans and enums are turned into text with toString.
		String[] result = new String[keyValues.length];
		for (int i = 0; i < keyValues.length; i++) {
			result[i] = keyValues[i] != null ? keyValues[i].toString() : "";
		}
		return result;
	}

	/**
	 * Adds the app's version and device to the given map and returns it.
	 */
	public HashMap<String, String> addAppInfo(HashMap<String, String> map) {
		// Changes the given map itself and returns that same map. A null release becomes empty,
		// and device is the manufacturer and model joined by a space.
		map.put("app_version", BuildConfig.VERSION_NAME);
		map.put("app_build", Integer.toString(BuildConfig.VERSION_CODE));
		map.put("os_version", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "");
		map.put("device", Build.MANUFACTURER + " " + Build.MODEL);
		return map;
	}

	//------------------------------------------------------------------------
	//
	// Status
	//
	//------------------------------------------------------------------------

	public void getPartnerPoll(RestResultListener<PartnerPollRestResult> listener, String token, double speed, String origin) {
		get("partnerAppPoll", listener, PartnerPollRestResult.class, token,
				params("speed", Double.toString(speed), "fg", Boolean.toString(AppService.isAppInForeground()), "origin", origin));
	}

	/**
	 * Blocks the calling thread; the listener is called on that thread too.
	 */
	public void setStatusSync(RestResultListener<RestResult> listener, String token, PartnerPollRestResult.SystemStatusCode status, android.location.Location location) {
		// Same parameters as setStatus, but the request runs right here; Android refuses network
		// calls on the main thread, so callers belong on a worker thread.
		Pair<Request, HttpResponse> response = HttpRequest.post("setStatus", token, statusParams(status, location));
		answer(listener, response != null ? response.second : null, RestResult.class, false);
	}

	public void setStatus(RestResultListener<RestResult> listener, String token, PartnerPollRestResult.SystemStatusCode status, android.location.Location location) {
		// Asynchronous twin of setStatusSync, with the same parameters.
		post("setStatus", listener, RestResult.class, token, statusParams(status, location));
	}

	private static String[] statusParams(PartnerPollRestResult.SystemStatusCode status, android.location.Location location) {
		// Without a location only the status is sent.
		if (location == null) {
			return params("status", status);
		}
		// Locale.US keeps a dot as the decimal mark, since a comma would clash with the separator
		// between the two numbers. %f gives six decimals, so 1.5 and 2.25 become
		// 1.500000,2.250000. The status enum goes as its toString.
		return params("status", status, "gps", String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude()));
	}

	/**
	 * A null filter is sent as an empty filter value.
	 */
	public void freeAreaTeamViewWithLocation(RestResultListener<TaxisRestResult> listener, String token, double latitude, double longitude, Filter filter) {
		get("freeAreaTeamViewWithLocation", listener, TaxisRestResult.class, token,
				params("latitude", Double.toString(latitude), "longitude", Double.toString(longitude), "filter", filter != null ? filter.filterName : null));
	}

	//------------------------------------------------------------------------
	//
	// Ritten
	//
	//------------------------------------------------------------------------

	public void getReserveringen(RestResultListener<ReserveringenRestResult> listener, String token, String filter) {
		get("getReserveringen", listener, ReserveringenRestResult.class, token, params("filter", filter));
	}

	/**
	 * tag only marks the request in the log; HttpRequest sends no "stack" parameter.
	 */
	public void getRit(RestResultListener<ReserveringenRestResult.RitWrapper> listener, String token, long rit_id, Object tag) {
		get("getRitAndroid", listener, ReserveringenRestResult.RitWrapper.class, token, params("rit_id", rit_id, "stack", tag));
	}

	/**
	 * kan_niet_rijden goes as true or false.
	 */
	public void cancelRit(RestResultListener<RestResult> listener, String token, long rit_id, boolean kan_niet_rijden) {
		post("cancelRit", listener, RestResult.class, token, params("rit_id", rit_id, "kan_niet_rijden", kan_niet_rijden));
	}

	public void clientInCar(RestResultListener<RestResult> listener, String token, long rit_id) {
		post("clientInCar", listener, RestResult.class, token, params("rit_id", rit_id));
	}

	public void arrivingAtLocation(RestResultListener<RestResult> listener, String token, long rit_id) {
		post("arrivingAtLocation", listener, RestResult.class, token, params("rit_id", rit_id));
	}

	public void arrivedAtLocation(RestResultListener<RestResult> listener, String token, long rit_id) {
		post("arrivedAtLocation", listener, RestResult.class, token, params("rit_id", rit_id));
	}

	/**
	 * minutes is sent as its decimal text, and a negative value is not rejected here.
	 */
	public void changeTime(RestResultListener<RestResult> listener, String token, long rit_id, int minutes) {
		post("changeTime", listener, RestResult.class, token, params("rit_id", rit_id, "minutes", minutes));
	}

	public void reassignRit(RestResultListener<RestResult> listener, String token, long rit_id, int driver_id, int company_id, int car_id) {
		post("reassignRit", listener, RestResult.class, token,
				params("rit_id", rit_id, "driver_id", driver_id, "company_id", company_id, "car_id", car_id));
	}

	public void getCompletionInfo(RestResultListener<PaymentRestResult> listener, String token, long rit_id) {
		get("getCompletionInfo", listener, PaymentRestResult.class, token, params("rit_id", rit_id));
	}

	/**
	 * amount goes as given; a null amount is sent empty.
	 */
	public void ritCompleted(RestResultListener<RestResult> listener, String token, long rit_id, String amount) {
		post("ritCompleted", listener, RestResult.class, token, params("rit_id", rit_id, "amount", amount));
	}

	/**
	 * reaction is sent as its toString.
	 */
	public void postBroadCastResult(RestResultListener<BroadCastRestResult> listener, String token, long rit_id, BroadCastRestResult.AvailabilityReaction reaction) {
		post("postBroadCastResult", listener, BroadCastRestResult.class, token, params("rit_id", rit_id, "reaction", reaction));
	}

	public void getBroadCastResult(RestResultListener<BroadCastRestResult> listener, String token, long rit_id) {
		get("getBroadCastResult", listener, BroadCastRestResult.class, token, params("rit_id", rit_id));
	}

	//------------------------------------------------------------------------
	//
	// Rit aanbod
	//
	//------------------------------------------------------------------------

	public void acceptRit(RestResultListener<RestResult> listener, String token, long rit_id) {
		// Used by RitAanbodActivity.onAccept; a plain RestResult, so only success or failure
		// matters.
		post("acceptRit", listener, RestResult.class, token, params("rit_id", rit_id));
	}

	public void refuseRit(RestResultListener<RestResult> listener, String token, long rit_id) {
		// Also sent when the offer countdown runs out, through onEnded and onRefuse.
		post("refuseRit", listener, RestResult.class, token, params("rit_id", rit_id));
	}

	/**
	 * minutes: the pickup is this many minutes from now.
	 */
	public void insertTime(RestResultListener<RestResult> listener, String token, long rit_id, int minutes) {
		post("insertTime", listener, RestResult.class, token, params("rit_id", rit_id, "minutes", minutes));
	}

	//------------------------------------------------------------------------
	//
	// Nieuwe rit
	//
	//------------------------------------------------------------------------

	public void requestNieuweRitAutomatisch(RestResultListener<RestResult> listener, String token, int persons, String address, String city, String remark, Date date,
			String paymentMethod, String telephone, boolean callClient, VasteKlant vasteKlant) {
		// Same parameters as the overload below, but without later.
		List<String> list = rideParams(persons, address, city, remark, date, paymentMethod, telephone, callClient, vasteKlant);
		post("requestNieuweRitAutomatisch", listener, RestResult.class, token, list.toArray(new String[list.size()]));
	}

	/**
	 * later: the ride is only saved, to be dispatched later.
	 */
	public void requestNieuweRitAutomatisch(RestResultListener<RestResult> listener, String token, int persons, String address, String city, String remark, Date date,
			String paymentMethod, String telephone, boolean callClient, VasteKlant vasteKlant, boolean later) {
		List<String> list = rideParams(persons, address, city, remark, date, paymentMethod, telephone, callClient, vasteKlant);
		// later comes after the ride parameters, as true or false.
		list.add("later");
		list.add(Boolean.toString(later));
		post("requestNieuweRitAutomatisch", listener, RestResult.class, token, list.toArray(new String[list.size()]));
	}

	public void requestNieuweRitZelf(RestResultListener<RestResult> listener, int car_id, int company_id, int driver_id, String token, int persons, String address, String city,
			String remark, Date date, String paymentMethod, String telephone, boolean callClient, VasteKlant vasteKlant) {
		List<String> list = rideParams(persons, address, city, remark, date, paymentMethod, telephone, callClient, vasteKlant);
		// The chosen car, company and driver come after the ride parameters.
		addAll(list, params("car_id", car_id, "company_id", company_id, "driver_id", driver_id));
		post("requestNieuweRitZelf", listener, RestResult.class, token, list.toArray(new String[list.size()]));
	}

	public void requestNieuweRitDirect(RestResultListener<RestResult> listener, String token, int persons, String address, String city, String remark, Date date, Taxi taxi,
			String paymentMethod, String telephone, boolean callClient, VasteKlant vasteKlant) {
		List<String> list = rideParams(persons, address, city, remark, date, paymentMethod, telephone, callClient, vasteKlant);
		// taxi must not be null; its driver, car and company ids come after the ride parameters.
		addAll(list, params("driver_id", taxi.driver_id, "car_id", taxi.car_id, "company_id", taxi.company_id));
		post("requestNieuweRitDirect", listener, RestResult.class, token, list.toArray(new String[list.size()]));
	}

	private static List<String> rideParams(int persons, String address, String city, String remark, Date date, String paymentMethod, String telephone,
			boolean callClient, VasteKlant vasteKlant) {
		List<String> list = new ArrayList<String>();
		addAll(list, params("persons", persons, "address", address, "city", city, "remark", remark,
				"payment_method", paymentMethod, "telephone", telephone, "call_client", callClient));
		// Unlike the other nulls, a null date leaves the date key out entirely. The format is
		// 24-hour and zero-padded, in the device's default time zone: a pickup at five past two in
		// the afternoon ends in 14:05.
		if (date != null) {
			addAll(list, params("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date)));
		}
		// A chosen regular client adds its business client id, and its own id as location_id.
		if (vasteKlant != null) {
			addAll(list, params("business_client_id", vasteKlant.business_client_id, "location_id", vasteKlant.id));
		}
		return list;
	}

	private static void addAll(List<String> list, String[] keyValues) {
		for (String s : keyValues) {
			list.add(s);
		}
	}

	/**
	 * Asks Google Places for the address parts of the location's place (Location.reference); an
	 * answer whose status is not "OK" (e.g. NOT_FOUND, without a result) is a failure.
	 */
	@Background
	public void getDetailSearchResults(RestResultListener<DetailSearchRestResult> listener, Location location) {
		// The place is named by location.reference, and the API key from the resources goes as
		// key; location must not be null.
		Pair<Request, HttpResponse> response = HttpRequest.customGet(PLACES_URL + "details/json?placeid=" + location.reference,
				"key", mContext.getString(R.string.google_web_api_key));
		// The status check only runs when there is an answer, and its failure goes straight to the
		// main thread with no result. Example: a body with status ZERO_RESULTS, or with no status
		// at all (path then gives empty text), gives SERVER_ERROR; with OK, answer still checks
		// the HTTP status and the parsing.
		if (response != null && response.second != null && !"OK".equals(parseResponse(response.second).path("status").asText())) {
			callOnRestFailure(listener, response.second, null, RestFailure.SERVER_ERROR);
			return;
		}
		// A null response reaches answer and becomes CONNECTION.
		answer(listener, response != null ? response.second : null, DetailSearchRestResult.class, true);
	}

	public void getStreets(RestResultListener<StreetRestResult> listener, String token, int plaats_id) {
		get("getStreets", listener, StreetRestResult.class, token, params("plaats_id", plaats_id));
	}

	/**
	 * Nothing is sent beyond the token.
	 */
	public void getCities(RestResultListener<CityRestResult> listener, String token) {
		get("getCities", listener, CityRestResult.class, token);
	}

	//------------------------------------------------------------------------
	//
	// Favorites
	//
	//------------------------------------------------------------------------

	public void getFavoriteAddresses(RestResultListener<FavoriteAddressRestResult> listener, String token) {
		get("getFavoriteAddresses", listener, FavoriteAddressRestResult.class, token);
	}

	/**
	 * title goes as plaats_syn and city as plaatsnaam.
	 */
	public void addFavoriteAddress(RestResultListener<RestResult> listener, String token, String street, String housenr, String city, String title) {
		post("addFavoriteAddress", listener, RestResult.class, token,
				params("address", street, "housenumber", housenr, "plaatsnaam", city, "plaats_syn", title));
	}

	/**
	 * Same as above, without a title.
	 */
	public void addFavoriteAddress(RestResultListener<RestResult> listener, String token, String street, String housenr, String city) {
		post("addFavoriteAddress", listener, RestResult.class, token, params("address", street, "housenumber", housenr, "plaatsnaam", city));
	}

	/**
	 * The coordinates go through Double.toString, so 1.5 stays 1.5 and is not padded like the gps
	 * value in setStatus.
	 */
	public void addFavoriteAddress(RestResultListener<RestResult> listener, String token, String internationalalias, double latitude, double longitude) {
		post("addFavoriteAddress", listener, RestResult.class, token,
				params("int_alias", internationalalias, "latitude", Double.toString(latitude), "longitude", Double.toString(longitude)));
	}

	public void editFavoriteAddress(RestResultListener<RestResult> listener, String token, FavoriteAddress favoriteAddress) {
		// favoriteAddress must not be null; only its id and title are sent.
		post("editFavoriteAddress", listener, RestResult.class, token, params("favorite_id", favoriteAddress.id, "plaats_syn", favoriteAddress.title));
	}

	public void deleteFavoriteAddress(RestResultListener<RestResult> listener, String token, long favorite_id) {
		post("deleteFavoriteAddress", listener, RestResult.class, token, params("favorite_id", favorite_id));
	}

	public void getFavoriteDrivers(RestResultListener<FavoriteDriversRestResult> listener, String token) {
		get("getFavoriteDrivers", listener, FavoriteDriversRestResult.class, token);
	}

	public void postFavoriteDriver(RestResultListener<RestResult> listener, String token, int driver_id) {
		post("postFavoriteDriver", listener, RestResult.class, token, params("driver_id", driver_id));
	}

	public void deleteFavoriteDriver(RestResultListener<RestResult> listener, String token, int driver_id) {
		post("deleteFavoriteDriver", listener, RestResult.class, token, params("driver_id", driver_id));
	}

	public void getVastKlantLocaties(RestResultListener<VasteKlantRestResult> listener, String token) {
		get("getVastKlantLocaties", listener, VasteKlantRestResult.class, token);
	}

	//------------------------------------------------------------------------
	//
	// Messages
	//
	//------------------------------------------------------------------------

	public void getMessages(RestResultListener<BerichtRestResult> listener, String token) {
		get("getMessages", listener, BerichtRestResult.class, token);
	}

	/**
	 * The DataListener is told on the main thread, with Bericht as the class.
	 */
	public void postMessage(final DataListener listener, String message, String token) {
		// Adapts the REST listener to a DataListener; listener must not be null, since both
		// callbacks call it.
		post("postMessage", new RestResultListener<RestResult>() {
			@Override
			public void onRestSuccess(HttpResponse response, RestResult result) {
				listener.onDataUpdateSuccess(Bericht.class);
			}

			@Override
			public void onRestFailure(HttpResponse response, RestResult result, RestFailure failure) {
				listener.onDataUpdateFailure(Bericht.class, response, result, failure);
			}
		}, RestResult.class, token, params("message", message));
	}

	public void getPersonalMessage(RestResultListener<PersonalMessageRestResult> listener, String token, long message_id) {
		get("getPersonalMessage", listener, PersonalMessageRestResult.class, token, params("message_id", message_id));
	}

	public void callAction(RestResultListener<RestResult> listener, String action, String var_1, String token) {
		// action goes as call_action, with one extra value in var_1.
		post("callAction", listener, RestResult.class, token, params("call_action", action, "var_1", var_1));
	}

	public void receivedPushNotification(RestResultListener<RestResult> listener, String token, long message_id, String result) {
		// result is a free string sent back for the push named by message_id.
		post("receivedPushNotification", listener, RestResult.class, token, params("message_id", message_id, "result", result));
	}

	//------------------------------------------------------------------------
	//
	// Login
	//
	//------------------------------------------------------------------------

	public void selectCar(RestResultListener<RestResult> listener, String token, int car_id) {
		post("selectCar", listener, RestResult.class, token, params("car_id", car_id));
	}

	/**
	 * Only the token is sent.
	 */
	public void logoutToken(RestResultListener<RestResult> listener, String token) {
		post("logoutToken", listener, RestResult.class, token);
	}

	/**
	 * Sent before login, so there is no token; the registration id goes as toestelcode.
	 */
	public void getMobileValidation(RestResultListener<MobileValidation> listener, String telefoon, String registrationId, String language) {
		get("getMobileValidation", listener, MobileValidation.class, null, params("telefoon", telefoon, "toestelcode", registrationId, "lang", language));
	}

	/**
	 * The code the driver typed goes as the token.
	 */
	public void validateVallidationCode(RestResultListener<PhoneValidation> listener, String telefoon, String code, String hash) {
		get("validateVallidationCode", listener, PhoneValidation.class, code, params("telefoon", telefoon, "hash", hash));
	}

	/**
	 * Also sent without a token.
	 */
	public void getEmailValidation(RestResultListener<EmailValidation> listener, String telefoon, String email, String hash, String language) {
		get("getEmailValidation", listener, EmailValidation.class, null, params("telefoon", telefoon, "email", email, "hash", hash, "lang", language));
	}
}
