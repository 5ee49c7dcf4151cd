/*
 * On each broadcast it adjusts the location service's mode from stored preferences and records
 * whether Wi-Fi is connected. The service is fetched only while the app service runs, but the
 * Wi-Fi flag is written either way.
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

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private LocationService mLocationService;


    @Override
    public void onReceive(Context context, Intent intent) {

        // Once fetched, the service stays in the field for later broadcasts to this receiver
        // instance.
        if (AppService.getSharedInstance() != null) {
            mLocationService = LocationService.getInstance_(context);
        }
        Preferences_ preferences = new Preferences_(context);
        if (mLocationService != null) {
            if (preferences.useExternalGPS().getOr(false)) {
                mLocationService.setCurrentModeServerControlled(true);
            }
            // Any setting other than "gps_setting_optimal", including none, turns powered mode
            // off.
            if (!"gps_setting_optimal".equals(preferences.locatieBepaling().get())) {
                mLocationService.setCurrentModePowered(false);
            }
        }


        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // wifiOnly ends up true exactly when the Wi-Fi network reports connected; it is false
        // otherwise, including when no Wi-Fi info exists.
        if (wifiInfo != null && wifiInfo.isConnected()) {
            preferences.wifiOnly().put(true);

        } else {
            preferences.wifiOnly().put(false);

        }

    }

}
