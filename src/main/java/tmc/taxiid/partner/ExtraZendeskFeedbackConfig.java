/*
 * Supplies the Zendesk feedback form with its subject, one tag and a block of driver, car and
 * device details for support staff. The constructor reads the current car and the "Driver" and
 * "Preferences" preference files. It also sets an anonymous Zendesk identity from the stored email
 * and name, so it must run before any feedback is sent. getAdditionalInfo reads the stored values
 * again on each call, so later changes to the driver data show up in the report.
 */
package tmc.taxiid.partner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.Arrays;
import java.util.List;

import tmc.taxiid.partner.data.Car;
import tmc.taxiid.partner.services.LoginManager_;

public class ExtraZendeskFeedbackConfig extends BaseZendeskFeedbackConfiguration {

    SharedPreferences mDriver;
    SharedPreferences mPref;
    BaseActivity mActivity;
    Car mCar;

    public ExtraZendeskFeedbackConfig(BaseActivity activity) {
        mActivity = activity;
        // May be null when no car is selected; getAdditionalInfo then prints an empty licence
        // plate instead of failing.
        mCar = LoginManager_.getInstance_(mActivity).getCurrentCar();
        mDriver = mActivity.getSharedPreferences("Driver", Context.MODE_PRIVATE);
        mPref = mActivity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        
        //Set the Zendesk identity from the stored driver data
        Identity identity = new AnonymousIdentity.Builder()
                .withEmailIdentifier(mDriver.getString("email",""))
                .withNameIdentifier(mDriver.getString("driver_name","")+mDriver.getString("driver_lname","")).build();
        // This sets the identity for the whole Zendesk configuration, not just this form, and the
        // name above joins first and last name with no space between them.
        ZendeskConfig.INSTANCE.setIdentity(identity);
    }

    @Override
    public String getRequestSubject() {
        return "TaxiID Driverapp";
    }

    @Override
    public String getAdditionalInfo() {
        //Show information that can help support debug an issue
        String deviceModel = String.format("%s %s %s", Build.BRAND, Build.MODEL, Build.DEVICE);
        String driverName = String.format("%s %s",mDriver.getString("driver_name", ""), mDriver.getString("driver_lname", ""));
        // A missing company_id defaults to 0, so an unknown company shows as "0 " followed by an
        // empty name.
        String driverCompany = String.format("%s %s", String.valueOf(mDriver.getInt("company_id",0)), mDriver.getString("company_name",""));
        String telefoon = mDriver.getString("telefoon","");
        String countryName = mDriver.getString("countryName","");

        String licenseStatus;
        // The licence flag comes from the "Preferences" file, not the driver file, and a missing
        // flag counts as no licence.
        if(mPref.getBoolean("hasLicense",false)){
            licenseStatus = "License status: Active license";
        } else {
            licenseStatus = "License status: No active license";
        }

        return String.format("Company: %s\nDriver: %s\nLicenseplate: %s\nCountry: %s\nApp version: %s\nAndroid version: %s\nPhone model: %s\nPhone number: %s\n%s",
                driverCompany,
                driverName,
                mCar != null ? mCar.licensePlate : "",
                countryName,
                BuildConfig.VERSION_NAME,
                "" + Build.VERSION.SDK_INT,
                deviceModel,
                telefoon,
                licenseStatus);
    }

    @Override
    public List<String> getTags() {
        return Arrays.asList("driver_app");
    }
}
