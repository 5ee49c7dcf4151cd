/*
 * Shared helpers for activities and services: a connectivity check that shows an error and offers
 * wireless settings, a location-settings check that reschedules the activity's locationChecker,
 * JSON persistence to app-private files through RestService's mapper, and a dialog-building base
 * for callables. The JSON helpers come in pairs. The object variants use the class name as the
 * file name, while the list variants use a caller-given id, so a list must be read back with the
 * same id and element class. Both read helpers return null on a missing or unreadable file.
 */
package tmc.taxiid.partner.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationServices;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.Constants;
import tmc.taxiid.partner.views.Messages;

public class Utils {
	/**
	 * Returns true only when mobile or wifi is connected or connecting. A missing network info
	 * counts as disconnected.
	 */
	public static boolean checkConnectivity(final Context context){
		ConnectivityManager conManag = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		State mobN = null;
		State wifiN = null;

		// If anything here throws, both states stay null and the method falls through to the final
		// false branch without a dialog.
		try {
			NetworkInfo mobInfo = conManag.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			mobN = mobInfo != null ? mobInfo.getState() : State.DISCONNECTED;
			NetworkInfo wifiInfo = conManag.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			wifiN = wifiInfo != null ? wifiInfo.getState() : State.DISCONNECTED;
		} catch (Exception e) {
		}
		// For example, mobile DISCONNECTED with wifi CONNECTING returns true; both DISCONNECTED
		// shows the dialog and returns false.
		if (mobN != null && wifiN != null) {
			if ((mobN == State.CONNECTED || mobN == State.CONNECTING)
					|| (wifiN == State.CONNECTED || wifiN == State.CONNECTING)) {
				return true;
			} else {
				final State finalMobile = mobN;
				final State finalWifi = wifiN;
				// On this path the context must be a BaseActivity, or the cast throws
				// ClassCastException. The dialog is not awaited: false is returned at once, and
				// the settings screen opens only when the dialog is dismissed.
				Messages.error(((BaseActivity) context),
						"Deze applicatie gebruikt internet, maar kan geen verbinding maken.",
						new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								if (!((finalMobile == State.CONNECTED || finalMobile == State.CONNECTING) || (finalWifi == State.CONNECTED || finalWifi == State.CONNECTING))) {
									Intent callGPSSettingIntent = new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS);
									if (context instanceof Activity) {
										((Activity) context).startActivityForResult(callGPSSettingIntent, Constants.REQUEST_CODE_WIRELESS_SETTNIGS);
									}
								}
							}
						}
						);
				return false;
			}
		} else {
			return false;
		}
	}
	
	public static final Callable<Boolean> sCheckConnectivity = new Callable<Boolean>()
	{
		public Boolean call() {
			return null;
		}
	};
	public static void checkGPS(final BaseActivity context){
		if(context != null){
			LocationRequest locationRequest = new LocationRequest();
			// Asks for high-accuracy updates every 600000 ms (10 minutes), at most every 30000 ms,
			// and the settings check tests whether the device can satisfy that request.
			locationRequest.setInterval(600000L).setFastestInterval(30000L).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			LocationServices.SettingsApi.checkLocationSettings(context.getGoogleClient(), new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
				public void onResult(LocationSettingsResult result) {
					Status s = result.getStatus();
					switch (s.getStatusCode()) {
					case 6: // resolution required
						try {
							// Show the dialog that lets the user change the location settings.
							s.startResolutionForResult(context, BaseActivity.REQUEST_CHECK_SETTINGS);
						} catch (IntentSender.SendIntentException e) {
							// Ignore the error.
						}
						break;
					}
					// Runs for every status code, resolved or not, so locationChecker is always
					// scheduled 5*60*1000 = 300000 ms later.
					BackgroundExecutor.execute(context.locationChecker, 5*60*1000);
				}
			});
		}
	}
	
	public static void writeJsonObject(Context c, Object o, Class<?> klass) {
		// A null object removes the stored file, so a later readJsonObject for the same class
		// returns null.
		if (o == null) {
			try {
				c.deleteFile(klass.getName());
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = c.openFileOutput(klass.getName(), Context.MODE_PRIVATE);
			// Writes with the same mapper that readJsonObject parses with, so the file round-trips
			// through one configuration.
			JsonGenerator gen = RestService.sMapper.getFactory().createGenerator(fos);
			gen.writeObject(o); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		} catch (IOException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		} finally {
			// Runs after success and after each caught failure; fos is null only when
			// openFileOutput itself failed.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static <T> void writeJsonList(Context c, ArrayList<T> o, Class<T> klass, String id) {
		FileOutputStream fos = null;
		try {

			// The file is named by id rather than by class, so several lists of one element type
			// can be stored side by side.
			fos = c.openFileOutput(id, Context.MODE_PRIVATE);
			JsonGenerator gen = RestService.sMapper.getFactory().createGenerator(fos);
			gen.writeObject(o); 

		} catch (Exception e) {
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println("gelukt");
	}

	public static <T> T readJsonObject(Context c, Class<T> klass) {
		FileInputStream fis = null;
		T result = null;
		try {
			fis = c.openFileInput(klass.getName());
			// Any failure, including a missing file, leaves result null.
			result = (T) RestService.sMapper.readValue(fis, klass);
		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static <T> ArrayList<T> readJsonList(Context c, Class<T> klass, String id) {
		FileInputStream fis = null;
		ArrayList<T> result = null;
		try {
			fis = c.openFileInput(id);
			// Builds an ArrayList-of-klass type, so Jackson creates elements of klass instead of
			// generic maps.
			result = (ArrayList<T>) RestService.sMapper.readValue(fis, RestService.sMapper.getTypeFactory().constructCollectionType(ArrayList.class, klass));
		} 
		catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Subclasses supply the message and flags; createDialog chooses the buttons from redoable().
	 */
	public static abstract class DialogCallable implements Callable<Boolean>{
		protected BaseActivity mActivity;
		public DialogCallable(BaseActivity activity){
			mActivity = activity;
		}
		public String getDialogTitle(){
			return mActivity.getString("error");
		}
		public abstract String getDialogMessage();
		public abstract boolean redoable();
		public abstract boolean shouldShowDialogOnError();
		public Dialog createDialog(){
			Dialog ret = null;
			final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
					.setTitle(getDialogTitle())
					.setMessage(getDialogMessage());
			// A redoable error gets two buttons: the negative one finishes the activity, and the
			// positive one schedules a runnable 250 ms later. Otherwise a single neutral button
			// only dismisses.
			if ( redoable()) {
				builder.setNegativeButton("Nee", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				});
				builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mActivity.runOnUiThreadDelayed(new Runnable(){
							@Override
							public void run() {
							}
						}, 250);
					}
				});
			} else {
				builder.setNeutralButton("OK", null);
			}
			ret = builder.create();
			return ret;
		}
		/**
		 * Builds a new dialog on every call and returns it so the caller can dismiss it.
		 * Dialog.show requires the UI thread.
		 */
		public Dialog showDialog() {
			Dialog invalidDialog = createDialog();
			invalidDialog.show();
			return invalidDialog;
		}
	}
}
