/*
 * Location-accuracy settings screen with three segmented buttons in one RadioGroup: high accuracy,
 * low (wifi) and optimal. onAfterViews checks the button for the stored locatieBepaling key,
 * defaulting to optimal, and disables all three when the app setting says tracker or an external
 * GPS is in use. onCheckedChanged stores the new key and the wifiOnly flag and, unless the poll
 * service reports the system offline, switches LocationService to the matching mode. The optimal
 * mode also tells LocationService whether the device is charging. InstellingenActivity reads the
 * same key back in its onResume.
 */
package tmc.taxiid.partner.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.TextView;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.services.LocationService;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.views.SegmentedControlButton;

public class LocatieBepalingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	RadioGroup radiogroup;
	TextView txt_nauwkeuigheid_header;
	TextView txt_nauwkeuigheid_info;
	SegmentedControlButton btn_nauwkeurigheid;
	SegmentedControlButton btn_wifi;
	SegmentedControlButton btn_optimaal;

	Preferences_ mPref;


	LoginManager mLoginManager;

	public void onAfterViews() {
		// A stored value outside the three keys matches no branch and leaves no button checked and
		// the info text unset.
		String instellingOptimaal = mPref.locatieBepaling().getOr("gps_setting_optimal");
		if(instellingOptimaal.equals("gps_setting_high"))
		{
			txt_nauwkeuigheid_info.setText(getString("gps_setting_high_txt"));
			btn_nauwkeurigheid.setChecked(true);
		}else if(instellingOptimaal.equals("gps_setting_low"))
		{
			txt_nauwkeuigheid_info.setText(getString("gps_setting_low_txt"));
			btn_wifi.setChecked(true);
		}else if(instellingOptimaal.equals("gps_setting_optimal")){
			txt_nauwkeuigheid_info.setText(getString("gps_setting_optimal_txt"));
			btn_optimaal.setChecked(true);
		}
		btn_nauwkeurigheid.setText(getString("gps_setting_high"));
		btn_wifi.setText(getString("gps_setting_low"));
		btn_optimaal.setText(getString("gps_setting_optimal"));

		txt_nauwkeuigheid_header.setText(getString("gps_setting_title"));

		// The match is case-insensitive, so "Tracker" also triggers the override, and the header
		// then shows a fixed English text instead of the translated title.
		if (
			mPref.appSettingsNoGPSAllowed().getOr("").equalsIgnoreCase("tracker") ||
			mPref.useExternalGPS().get()
			) {
			btn_nauwkeurigheid.setEnabled(false);
			btn_wifi.setEnabled(false);
			btn_optimaal.setEnabled(false);
			txt_nauwkeuigheid_info.setEnabled(false);
			txt_nauwkeuigheid_header.setText("EXTERNAL GPS TRACKER OVERRIDE");
		} else {
			btn_nauwkeurigheid.setEnabled(true);
			btn_wifi.setEnabled(true);
			btn_optimaal.setEnabled(true);
			txt_nauwkeuigheid_info.setEnabled(true);
		}

		// The listener is attached last so that the setChecked calls above don't fire
		// onCheckedChanged, save the choice again or reconfigure LocationService.
		radiogroup.setOnCheckedChangeListener(this);
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!LoginManager_.getInstance_(this).isLoggedIn()) {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.btn_nauwkeurigheid) {
			// hoog
			txt_nauwkeuigheid_info.setText(getString("gps_setting_high_txt"));
			mPref.locatieBepaling().put("gps_setting_high");
			mPref.wifiOnly().put(false);
			// While the system is offline only the preferences change, and LocationService keeps
			// its current mode.
			if(PollService_.getInstance_(this).getSystemStatus().code != PartnerPollRestResult.SystemStatusCode.offline) {
				if (LocationService.getInstance_(this) != null) {
					LocationService.getInstance_(this).setAcurate();
				}
			}
		} else if (checkedId == R.id.btn_wifi) {
			// laag
			txt_nauwkeuigheid_info.setText(getString("gps_setting_low_txt"));
			mPref.locatieBepaling().put("gps_setting_low");
			mPref.wifiOnly().put(true);
			if(PollService_.getInstance_(this).getSystemStatus().code != PartnerPollRestResult.SystemStatusCode.offline) {
				if (LocationService.getInstance_(this) != null) {
					LocationService.getInstance_(this).setCoarse();
				}
			}
		} else if (checkedId == R.id.btn_optimaal) {
			// optimaal
			final Context context = getBaseContext();

			final ConnectivityManager conMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo wifiNetwork = conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// wifiOnly records whether wifi was connected when optimal was picked; later network
			// changes don't update it here.
			if (wifiNetwork.isConnected()) {
				mPref.wifiOnly().put(true);
			} else {
				mPref.wifiOnly().put(false);
			}

			// A null receiver returns the sticky battery intent without registering anything.
			// Missing extras default to -1, which matches none of the constants.
			Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
					status == BatteryManager.BATTERY_STATUS_FULL;
			int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
			boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

			if(PollService_.getInstance_(this).getSystemStatus().code != PartnerPollRestResult.SystemStatusCode.offline) {

				if (LocationService.getInstance_(this) != null) {
					LocationService.getInstance_(this).setOptimal();
				}

				// For example, a discharging status with a USB plug counts as powered. A wireless
				// plug counts only when the status says charging or full.
				if (isCharging || usbCharge || acCharge) {
					Log.e("charging", "yes");
					if (LocationService.getInstance_(this) != null) {
						LocationService.getInstance_(this).setCurrentModePowered(true);
					}
				} else {
					Log.e("charging", "no");
					if (LocationService.getInstance_(this) != null) {
						LocationService.getInstance_(this).setCurrentModePowered(false);
					}
				}
			}

			txt_nauwkeuigheid_info.setText(getString("gps_setting_optimal_txt"));
			mPref.locatieBepaling().put("gps_setting_optimal");
		}
	}

	/**
	 * Runs the same battery test as the optimal branch, as a static helper that needs only a
	 * Context.
	 */
	public static boolean isCharging(Context context) {
		Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
				status == BatteryManager.BATTERY_STATUS_FULL;
		int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

		return isCharging || usbCharge || acCharge;

	}
}
