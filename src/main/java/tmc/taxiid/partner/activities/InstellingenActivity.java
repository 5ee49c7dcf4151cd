/*
 * Builds the settings screen as a flat list of rows and reacts to taps on them. onAfterViews fills
 * mDataList once the list view exists, hands it to InstellingenAdapter and registers this activity
 * as the click listener. onItemClick then switches on each row's Action to log out, pick a vehicle
 * or a language, open help, or start the favorites and location screens. The injected fields are
 * assigned by InstellingenActivity_ before onAfterInject and onAfterViews run, so both hooks
 * depend on that order. onResume and onRestart keep the screen in step with changes made on other
 * screens.
 */
package tmc.taxiid.partner.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zendesk.sdk.support.SupportActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.ExtraZendeskFeedbackConfig;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.adapters.InstellingenAdapter;
import tmc.taxiid.partner.data.Car;
import tmc.taxiid.partner.data.DatabaseHelper;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.InstellingItem;
import tmc.taxiid.partner.data.InstellingItem.Action;
import tmc.taxiid.partner.data.Lang;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.FinishActivityEvent;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.NavBarView;

public class InstellingenActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    NavBarView mNavBar;
    public ListView mListView;
    public InstellingenAdapter mAdapter;
    public ArrayList<InstellingItem> mDataList;
    /**
     * Kept so onResume can rewrite this row's subtitle in place without rebuilding the list; it
     * stays null until onAfterViews has run.
     */
    private InstellingItem mLocatieBepalingItem;

    RestService mRestService;
    LoginManager mLoginManager;
    DatabaseHelper mDatabaseHelper;
    /**
     * Help-center section id passed to listSections when the HELP row is tapped.
     */
    private static final long ZD_FAQ_ID = 200734889L;

    Preferences_ mPreferences;
    Driver_ mDriver;

    /**
     * Called from InstellingenActivity_.init_ before super.onCreate, so the database helper exists
     * before any view or click code uses it; both logout callbacks clear the database through it.
     */
    public void onAfterInject() {
        mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
    }

    public void onAfterViews() {
        final Car currentCar = mLoginManager.getCurrentCar();
        String car = "";
        if (currentCar != null) {
            car = currentCar.licensePlate;
        }

        // Positions in this list are what onItemClick indexes, so the order of the adds below is
        // the order in which taps are decoded.
        mDataList = new ArrayList<>();

        // Rows with a null action are headers or plain text; onItemClick returns for them
        // and does nothing.
        mDataList.add(new InstellingItem(getString("scherm_instellingen_titel"), null, 0, null, false));
        mDataList.add(new InstellingItem(mDriver.driver_name().get() + " " + mDriver.driver_lname().get() + " - " + mDriver.company_name().get(), null, 0, null, false));
        mDataList.add(new InstellingItem(getString("scherm_instellingen_logout_confirm_title"), null, R.drawable.ic_exclamation, Action.LOGOUT, false));
        // The current plate, or the empty string when there is no current car, is this row's
        // subtitle; picking another car restarts the activity, which rebuilds the row.
        mDataList.add(new InstellingItem(getString("settings_kenteken"), car, R.drawable.ic_car_front, Action.SELECT_VEHICLE, true));
        mDataList.add(new InstellingItem(getString("action_options_more"), null, 0, null, false));
        mDataList.add(new InstellingItem(getString("favorieten_chauffeurs"), null, R.drawable.ic_star, Action.FAVORITE_DRIVER, true));
        mDataList.add(new InstellingItem(getString("favorieten_adressen"), null, R.drawable.ic_address, Action.FAVORITE_ADDRESS, true));
        // The assignment inside add keeps a handle on this row for onResume. Its subtitle is the
        // stored location-mode key, such as "gps_setting_low", passed through getString, the same
        // lookup LocatieBepalingActivity uses for its button labels.
        mDataList.add(mLocatieBepalingItem = new InstellingItem(getString("locatie_bepaling"), getString(mPreferences.locatieBepaling().get()), R.drawable.ic_locatiebepaling, Action.LOCATIE_BEPALING, false));
        mDataList.add(new InstellingItem(getString("settings_taal"), mPreferences.languageName().get(), R.drawable.ic_messages, Action.SELECT_LANGUAGE, true));
        mDataList.add(new InstellingItem(getString("scherm_instellingen_help"), null, R.drawable.ic_question, Action.HELP, false));
        // If the package lookup throws, the stack trace is printed and the list ends without the
        // version row.
        try {
            mDataList.add(new InstellingItem("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " - Build number: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode, null, 0, null, false));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mAdapter = new InstellingenAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * LocatieBepalingActivity, opened from the LOCATIE_BEPALING row, writes the location-mode
     * preference, so it is read again each time this screen comes back to the front.
     * notifyDataSetChanged makes the adapter redraw the new subtitle. mAdapter already exists here
     * because it is created during onCreate's setContentView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mLocatieBepalingItem != null) {
            mLocatieBepalingItem.mSubTitle = getString(mPreferences.locatieBepaling().get());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InstellingItem item = mDataList.get(position);
        if (item.mAction == null) return;
        switch (item.mAction) {
            case LOGOUT:
                // Logout reports the driver offline to the server with the current token and then
                // tears down the local session. Both callbacks do the same cleanup, so a failed
                // request still logs the user out and only adds a silent error report.
                mRestService.setStatus(new RestService.RestResultListener<RestResult>() {
                                           @Override
                                           public void onRestSuccess(HttpResponse response, RestResult result) {
                                               // The order is: wipe local data, drop the login and
                                               // token, close the app service, then post a
                                               // FinishActivityEvent naming SplashScreenActivity. A
                                               // throw while closing the service is reported
                                               // silently and does not stop the event from being
                                               // posted.
                                               mDatabaseHelper.clearDatabase(mDatabaseHelper.getConnectionSource());
                                               mLoginManager.forceLogout();
                                               mLoginManager.forgetToken(false);
                                               try {
                                                   AppService.getSharedInstance().closeAppSerice();
                                                   Application.getAppService(InstellingenActivity.this).closeApp(InstellingenActivity.this);
                                               } catch (Throwable tr) {
                                                   tr.printStackTrace();
                                                   Application.getErrorReporter().handleSilentException(tr);
                                               }
                                               EventBus.getDefault().post(new FinishActivityEvent(SplashScreenActivity.class));
                                           }

                                           @Override
                                           public void onRestFailure(HttpResponse response, RestResult result,
                                                                     RestService.RestFailure failure) {
                                               Application.getErrorReporter().handleSilentException(new RuntimeException("Uitloggen fout: " + failure));
                                               mDatabaseHelper.clearDatabase(mDatabaseHelper.getConnectionSource());
                                               mLoginManager.forceLogout();
                                               mLoginManager.forgetToken(false);
                                               try {
                                                   AppService.getSharedInstance().closeAppSerice();
                                                   Application.getAppService(InstellingenActivity.this).closeApp(InstellingenActivity.this);
                                               } catch (Throwable tr) {
                                                   tr.printStackTrace();
                                                   Application.getErrorReporter().handleSilentException(tr);
                                               }
                                               EventBus.getDefault().post(new FinishActivityEvent(SplashScreenActivity.class));
                                           }
                                       }, mLoginManager.getToken(),
                        PartnerPollRestResult.SystemStatusCode.offline, null);
                break;
            case SELECT_VEHICLE:
                showCarsDialog();
                break;
            case SELECT_LANGUAGE:
                // Choosing a language stores it and restarts the app instead of refreshing this
                // screen. setCancelable(false) means the dialog can only be left through a
                // language or the back button.
                final List<Lang> languages = getHelper().getLanguages();
                new AlertDialog.Builder(this).setTitle(getString("scherm_taal_titel")).setAdapter(new ArrayAdapter<Lang>(this, android.R.layout.simple_list_item_1, languages), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Flags the language change, switches the language, clears BaseActivity's
                        // cached strings and sets its logout flag, then schedules the restart.
                        mPreferences.getNewLanguages().put(true);
                        getHelper().setLang(languages.get(which));
                        BaseActivity.resetLangCache();
                        BaseActivity.logout = true;
                        Context context = getBaseContext();
                        Intent mStartActivity = new Intent(context, SplashScreenActivity_.class);
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mStartActivity.putExtra("how", "opened from select language");
                        int mPendingIntentId = 0;
                        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending
                        // restart that used the same code, so repeated picks leave only the latest
                        // intent scheduled.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // The RTC alarm fires 2000 ms from now and opens the splash screen with
                        // CLEAR_TOP; finish() below closes this screen in the meantime.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, mPendingIntent);

                        finish();
                    }
                }).setNeutralButton(getString("btn_back"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();
                break;
            case HELP:
                ExtraZendeskFeedbackConfig hulpConfig = new ExtraZendeskFeedbackConfig(this);
                new SupportActivity
                        .Builder()
                        .listSections(ZD_FAQ_ID)
                        .withContactConfiguration(hulpConfig)
                        .show(this);
                break;
            case FAVORITE_DRIVER:
                FavoriteDriversActivity_.intent(this).start();
                break;
            case FAVORITE_ADDRESS:
                FavoriteAddressesActivity_.intent(this).start();
                break;
            case LOCATIE_BEPALING:
                LocatieBepalingActivity_.intent(this).start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Closes this screen when it comes back after the user was logged out elsewhere.
        if (!LoginManager_.getInstance_(this).isLoggedIn()) {
            finish();
        }
    }

    /**
     * InstellingenActivity_ overrides this to post it to the main thread, so it can be called from
     * the background task in showCarsDialog(). The dialog cannot be cancelled; selecting a car
     * stores it and restarts this screen, and the neutral button only dismisses.
     */
    public void showCarsDialog(final List<Car> cars) {
        new AlertDialog.Builder(this).setTitle(getString("scherm_voertuig_titel")).setAdapter(new ArrayAdapter<Car>(this, android.R.layout.simple_list_item_1, cars), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLoginManager.setCurrentCar(cars.get(which));
                // refresh activity by finishing and restarting it
                finish();
                // getIntent() reuses the intent that started this screen, so the new instance
                // opens the same way and onAfterViews reads the newly chosen car.
                startActivity(getIntent());
            }
        }).setNeutralButton(getString("btn_back"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setCancelable(false).show();
    }

    /**
     * Null or empty car lists do nothing and show no message. InstellingenActivity_ runs this
     * method on a background executor, so the car lookup happens off the main thread.
     */
    public void showCarsDialog() {
        List<Car> cars = mLoginManager.getCars();
        if (cars != null && cars.size() > 0) {
            Log.v("numberCars", "" + cars.size());
            showCarsDialog(cars);
        }
    }
}
