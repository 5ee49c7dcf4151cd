/*
 * Runs the splash screen's startup checks as numbered steps, and a start index skips the earlier
 * ones: 0 refreshes language data and push registration, 1 checks the login, 2 settles the car, 3
 * and 4 run fetchVastKlantLocaties and fetchFavoriteAddresses, and past that the app starts. A
 * step that waits on the user or the network ends the current run, and its dialog button, data
 * listener or activity result later calls startSequence again with the step to resume from.
 * mSequenceRestarted, mPopupIsShowing and carfetchretrycount carry state between these runs. The
 * subclass runs startSequence as a background task and posts the login and car dialogs to the main
 * thread, so the sleeps below block only that background task.
 */
package tmc.taxiid.partner.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.openudid.OpenUDID_manager;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.data.Car;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Lang;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.HttpRequest;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LocationService;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.services.Utils;
import tmc.taxiid.partner.views.Messages;

public class SplashScreenActivity extends BaseActivity {
    /**
     * Delay handed to runOnUiThreadDelayed before _startApp runs; a retry while the app service is
     * missing uses this plus 50, so 250 each time rather than a growing value.
     */
    protected static final long APP_START_DELAY = 200;

    protected static ArrayList<Callable<Boolean>> startupSequenceLoggedOut = new ArrayList<Callable<Boolean>>();
    protected static ArrayList<Callable<Boolean>> startupSequenceLoggedIn = new ArrayList<Callable<Boolean>>();

    DataService mDataService;
    DownloadManager mDownloadManager;
    LoginManager mLoginManager;
    Preferences_ mPreferences;
    RestService mRestService;

    /**
     * Step used by onPostCreate and the no-argument startSequence; the subclass reads it from an
     * intent extra, otherwise it stays 0 and every step runs.
     */
    int startSequenceStartIndex = 0;

    /**
     * Keeps car-picker dialogs from stacking: showCarList sets it when it shows one, and either
     * dialog button clears it.
     */
    AtomicBoolean mPopupIsShowing = new AtomicBoolean(false);

    /**
     * Counts rounds where the car list came back empty. Nothing in this class resets it, so it
     * counts across the whole life of the activity.
     */
    private int carfetchretrycount = 0;

    // Set when a language request restarts the sequence; the run that asked for the restart then
    // ends, so only the new run goes on to login, car choice and the data fetches.
    boolean mSequenceRestarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        logout = false;
        super.onCreate(savedInstanceState);

        // TODO come up with better way to determine reasoning for splash
        // screen maybe add a Uri for each reason
        if(getIntent() != null && getIntent().getStringExtra("how")!=null){
            // Puts the caller's reason for opening the splash into the crash log's breadcrumbs,
            // when the caller gave one.
            Crashlytics.log(getIntent().getStringExtra("how"));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        startSequence(startSequenceStartIndex);
    }

    @Override
    protected void onBroadcastReceive(String action, Intent intent) {

    }

    void startSequence() {
        startSequence(startSequenceStartIndex);
    }

    /**
     * The step blocks use "<=", so each one runs for its own step and every later one;
     * startSequence(2) skips languages and login but still checks the car. Steps 3 and 4 are an
     * if/else-if, so a run starts at most one fetch and the success callbacks chain them: 3
     * succeeds, which calls startSequence(4), which succeeds and calls startSequence(5), which
     * reaches startApp.
     */
    void startSequence(int stepNumber) {
        if (stepNumber <= 0) {
            tryAndDeleteMap();
            // Cleared before the language fetch, so a true value afterwards means that fetch asked
            // for a restart.
            mSequenceRestarted = false;
            getLanguages();
            if (mSequenceRestarted) return;

            // get app service
            while(Application.getAppService(this) == null) {
                try {
                    Crashlytics.log("waiting for appservice");
                    Thread.sleep(100);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // check GCM registration
            if (!Application.getAppService(this).hasGCMRegistration()) {
                Application.getAppService(this).registerGCM();
            }
        }

        if (stepNumber <= 1) {
            // The run ends here; the login activity's result comes back through loginReturn, which
            // resumes at step 2.
            if (mLoginManager.getMode() == LoginManager.Mode.OFFLINE) { // showing login.
                Crashlytics.log("we are offline mode, showing login");
                showLogin();
                return;
            } else {
                if (!mLoginManager.validateToken(this)) {
                    Crashlytics.log("token not validated, showing login");
                    showLogin();
                    return;
                }
            }
        }

        if(stepNumber <= 2) {
            if (!mLoginManager.isCurrentCarValid(this)) {
                Crashlytics.log("car not valid, showing car picker");
                List<Car> cars = mLoginManager.getCars();

                // One car is picked without asking, several open the picker, and none leads to a
                // retry. With an empty list five times in a row the count goes 1 to 5 and step 2
                // reruns each time; the sixth makes it 6 > 5, so the mode goes offline and step 1
                // shows the login. A null list goes offline at once, and the "||" skips the
                // increment.
                if(cars!=null && cars.size() > 0) {
                    if(cars.size() == 1) {
                        mLoginManager.setCurrentCar(cars.get(0));
                        startSequence(3);
                        return;
                    } else {
                        showCarList(cars);
                        return;
                    }
                } else {
                    if(cars==null || ++carfetchretrycount > 5) {
                        Crashlytics.log("car not valid, no cars found... we are going offline and restarting!");
                        Crashlytics.log("car not valid, no cars found... tried " + carfetchretrycount + " times!");
                        mLoginManager.setMode(LoginManager.Mode.OFFLINE);
                        startSequence(1);
                        return;
                    } else {
                        if(cars.size()==0) {
                            Crashlytics.log("car not valid, no cars found... we will try again!");
                            startSequence(2);
                            return;
                        }
                    }
                }
            }
        }

        if (stepNumber <= 3) {
            // A failed fetch shows the error, and dismissing it retries the same step, so a
            // failing fetch repeats until it succeeds or the user leaves.
            mDataService.fetchVastKlantLocaties(new DataListener() {
                @Override
                public void onDataUpdateSuccess(Class<?> dataClass) {
                    startSequence(4);
                }

                @Override
                public void onDataUpdateFailure(Class<?> dataClass,
                                                HttpResponse response,
                                                RestResult result,
                                                RestService.RestFailure failure) {

                    Messages.error(getBaseActivity(), response, result ,failure, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            startSequence(3);
                        }
                    });
                }
            });
        } else if (stepNumber <= 4) {
            mDataService.fetchFavoriteAddresses(new DataListener() {
                @Override
                public void onDataUpdateSuccess(Class<?> dataClass) {
                    startSequence(5);
                }

                @Override
                public void onDataUpdateFailure(Class<?> dataClass,
                                                HttpResponse response,
                                                RestResult result,
                                                RestService.RestFailure failure) {

                    Messages.error(getBaseActivity(), response, result, failure, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            startSequence(4);
                        }
                    });
                }
            });
        } else {
            // Reached for any step above 4.
            startApp();
        }
    }

    /**
     * Removes the map download whose id is stored in preferences, then stores 0 as the id. Both
     * fields are created here if still null. Any exception is reported silently so the sequence
     * can go on.
     */
    private void tryAndDeleteMap() {
        try {
            if (mDownloadManager == null) {
                mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            }
            if (mPreferences == null) {
                mPreferences = new Preferences_(this);
            }
            mDownloadManager.remove(mPreferences.mapFileDownloadId().get());
            mPreferences.mapFileDownloadId().put(0l);
        } catch (Exception e) {
            Log.e("DELETEMAP", "deletion fail", e);
            Application.getErrorReporter().handleSilentException(e);
        }
    }

    /**
     * The list shows each Car through the adapter's default text. Picking one resumes at the
     * fetches (step 3), and Back returns to the login check (step 1). The dialog cannot be
     * cancelled, so one of these two paths is taken. The builder is made on every call, but it is
     * shown only when no picker is already up.
     */
    void showCarList(final List<Car> cars) {
        if (isFinishing()) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString("scherm_voertuig_titel"))
                .setAdapter(
                        new ArrayAdapter<Car>(this,
                                android.R.layout.simple_list_item_1, cars),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Car car = cars.get(which);
                                mLoginManager.setCurrentCar(car);
                                mPopupIsShowing.set(false);
                                startSequence(3);
                            }
                        })
                .setNeutralButton(getString("btn_back"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mPopupIsShowing.set(false);
                                startSequence(1);
                            }
                        }).setCancelable(false);

        if (mPopupIsShowing.compareAndSet(false, true))
            builder.show();
    }

    void showLogin() {
        Intent login = LoginActivity_.intent(this).get();
        // Passes this activity's previousToken extra on to the login screen; if reading it throws,
        // the error is printed and the login opens without it.
        try{login.putExtra("previousToken", getIntent().getStringExtra("previousToken"));}catch(Exception e){e.printStackTrace();}
        // Request code 10 routes the result through the subclass's onActivityResult to
        // loginReturn; startActivityIfNeeded starts the activity only when a new instance is
        // needed for the intent.
        startActivityIfNeeded(login, 10);
    }

    /**
     * Result code 1 closes the splash, and so does being offline after login; otherwise the token
     * step is treated as done and the sequence resumes at the car check.
     */
    void loginReturn(int result) {
        if (result == 1) {
            finish();
        } else {
            if (mLoginManager.getMode() == LoginManager.Mode.OFFLINE) {
                finish();
            } else {
                startSequence(2);
            }
        }
    }

    /**
     * The result code is not used; the sequence reruns from startSequenceStartIndex.
     */
    void settingsReturn(int result) {
        // call the startup sequences again.
        startSequence();
    }

    /**
     * 
     * @param lang
     * @return true if the language file was retrieved and stored, otherwise false.
     */
    boolean getLanguage(final Lang lang) {
        // If the helper throws IllegalStateException or NullPointerException while reading the
        // current language, the file counts as not retrieved.
        if (isFinishing()) return false;
        String currentLang = null;
        try {
            currentLang = getHelper().getCurrentLang();
        } catch (IllegalStateException ise) {
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
        String token = null;
        // The login token is sent only when the requested language is the current one, ignoring
        // case; otherwise the request goes out with a null token.
        if(currentLang!=null && currentLang.equalsIgnoreCase(lang.lang)){
            // selectedlang = requested lang
            token = mLoginManager.getToken();
        }
        Pair<Request, HttpResponse> p = HttpRequest.get("getLanguageFile",
                token,
                LocationService.getInstance_(getApplicationContext()).getLastLocation(),
                "lang", lang.lang);
        // A null pair from HttpRequest.get is treated the same as no response.
        HttpResponse httpResponse = p != null ? p.second : null;

        // With no response but a connection, the whole sequence restarts from the stored index (and
        // the running one ends); without a connection it just returns false.
        if (httpResponse == null) {
            // only restart the sequence when there is a connection to retry with
            if (Utils.checkConnectivity(this)) {
                mSequenceRestarted = true;
                startSequence();
                return false;
            }
        } else {
            // this could take a while, so check if the screen is still up.
            if (isFinishing()) return false;
            try {
                // Reads the body as JSON, takes the first "language" field found anywhere in the
                // tree and converts it to a String-to-String map, which the helper stores under
                // the language code. Parse, state, I/O and null errors are printed and the method
                // returns false.
                JsonNode root = RestService.sMapper.readTree(httpResponse
                        .getEntity().getContent());
                JsonNode arraynode = root.findPath("language");
                HashMap<String, String> list = RestService.sMapper
                        .convertValue(
                                arraynode,
                                TypeFactory.defaultInstance()
                                        .constructMapType(HashMap.class,
                                                String.class, String.class));

                // again check if the screen is still up.
                if (isFinishing()) return false;
                getHelper().update(lang.lang, list);
                return true;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    void getLanguages() {
        // Does nothing unless the helper says the files are due or the newLanguages preference is
        // set.
        if (isFinishing() || getHelper() == null) return;
        if (getHelper().shouldRetrieveLanguageFiles() || mPreferences.getNewLanguages().get()) {
            // Waits, polling every 100 ms, until OpenUDID is ready, because its id is sent as the
            // test_pool_tel parameter.
            while(!OpenUDID_manager.isInitialized()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            final String OU = OpenUDID_manager.getOpenUDID();

            HttpResponse httpResponse = null;
            Pair<Request, HttpResponse> p = HttpRequest
                    .get("getLanguages",
                            mLoginManager.getToken(),
                            LocationService.getInstance_(getApplicationContext()).getLastLocation(),
                            "test_pool_tel", OU);
            if(p!=null) {
                httpResponse = p.second;
            }

            if (httpResponse == null) {
                // only restart the sequence when there is a connection to retry with
                if (Utils.checkConnectivity(this)) {
                    mSequenceRestarted = true;
                    startSequence();
                    return;
                }
            } else {
                ArrayList<Lang> list = new ArrayList<Lang>();
                try {
                    JsonNode root = RestService.sMapper.readTree(httpResponse.getEntity().getContent());
                    JsonNode arraynode = root.findPath("languages");
                    // Each element of the "languages" array holds a "lang" object whose lang_short
                    // becomes the code and lang_long the display name.
                    Iterator<JsonNode> i = arraynode.iterator();
                    while (i.hasNext()) {
                        JsonNode langb = i.next().findPath("lang");
                        Lang l = new Lang();
                        l.tag = "language";
                        l.lang = langb.findPath("lang_short").asText();
                        l.value = langb.findPath("lang_long").asText();
                        list.add(l);
                    }

                    // this could take a while, so check if the screen is still up.
                    if (isFinishing()) return;
                    getHelper().updateLanguageNames(list);

                    // store the codes of the available languages.
                    try {
                        // The set of codes is stored separately; a failure here is reported
                        // silently and does not stop the file downloads below.
                        HashSet<String> availableLanguages = new HashSet<String>();
                        for(Lang l : list) {
                            availableLanguages.add(l.lang);
                        }
                        mPreferences.availableLanguages().put(availableLanguages);
                    } catch (Exception e) { Application.getErrorReporter().handleSilentException(e); }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Fetches each language file in turn and counts the successes.
                int lc = 0;
                for (Lang lang : list) {
                    if (getLanguage(lang)) {
                        lc++;
                    }
                    // Stops at once if getLanguage restarted the sequence, leaving the rest to the
                    // new run.
                    if (mSequenceRestarted) return;
                }

                // if the download of all language files was a success, set the time
                if (lc == list.size()) {
                    mPreferences.lastLanguageRetrieval().put(
                            System.currentTimeMillis());
                    BaseActivity.resetLangCache();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 11 reruns the whole sequence from step 0.
            case 11: {
                startSequence(0);
                break;
            }
        }
    }
    
    void startApp(){
        startApp(APP_START_DELAY);
    }
    
    void startApp(long delay) {
       // Posts _startApp to the UI thread after the given delay, since startSequence may call this
       // from a background task.
       runOnUiThreadDelayed(new Runnable(){

               @Override
               public void run() {
                   _startApp();
               }
           }, delay);
       
   }
    
    void _startApp(){
        int resp = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        
        // Results 0 and 1 go on to start the app; any other result shows the Play services error
        // dialog with request code 999 instead.
        if (resp == 1 || resp == 0) {
            // Start the Apps
            AppService appService = Application.getAppService(this);
            if (appService==null) {
                startApp(APP_START_DELAY + 50);
            } else {
                appService.startApp(this);
            }
        } else {
            GoogleApiAvailability.getInstance().getErrorDialog(this, resp, 999).show();
        }
   }




}
