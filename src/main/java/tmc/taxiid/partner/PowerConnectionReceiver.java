/*
 * Reacts to the charger being plugged in or out. It records the plug state, then, while the app is
 * online and not using external GPS, switches the location service between powered and unpowered
 * mode. It sets the wifi-only flag according to the stored locatieBepaling setting.
 */
package tmc.taxiid.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.LocationService;

public class PowerConnectionReceiver extends BroadcastReceiver {

	private LocationService mLocationService;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Preferences_ prefs = new Preferences_(context);

		try {
 			// Any action other than ACTION_POWER_CONNECTED is stored as unplugged.
 			if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
				prefs.lastPowerConnected().put(true);
			} else {
				prefs.lastPowerConnected().put(false);
			}
		} catch (Exception e) {
		}

		if(prefs.useExternalGPS().get())
			return;
		
		// An unset status reads as offline, so nothing changes until a status has been stored.
		String status = prefs.systemStatus().getOr("offline");
		if ("offline".equalsIgnoreCase(status) || "unknown".equalsIgnoreCase(status))
			return;

		// The location service is fetched only while AppService is running; otherwise the field
		// keeps its earlier value and the null checks below skip the mode calls.
		if(AppService.getSharedInstance()!=null){
			mLocationService = LocationService.getInstance_(context);
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	 
		if(prefs.locatieBepaling().get().equals("gps_setting_high")){
    		if(mLocationService != null)mLocationService.setCurrentModePowered(true);
			prefs.wifiOnly().put(false);
    	}else if(prefs.locatieBepaling().get().equals("gps_setting_low")){
    		if(mLocationService != null)mLocationService.setCurrentModePowered(false);
			prefs.wifiOnly().put(true);
    	}else if(prefs.locatieBepaling().get().equals("gps_setting_optimal")){
        	// In optimal mode the charger decides. Plugged in gives powered mode with wifi-only
        	// off. Unplugged gives unpowered mode and turns wifi-only on only while wifi is
        	// connected; otherwise the flag is left as it was.
        	if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
        		prefs.wifiOnly().put(false);
        		if(mLocationService != null)mLocationService.setCurrentModePowered(true);
        	} else {
        		if(wifi != null && wifi.isConnected()){
        			prefs.wifiOnly().put(true);
        		}
        		if(mLocationService != null)mLocationService.setCurrentModePowered(false);
        	}
    	}
	}
}
