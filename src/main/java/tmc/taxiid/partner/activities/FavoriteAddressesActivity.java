/*
 * Lists the driver's favourite addresses and lets the driver add, rename and delete them.
 * onAfterViews shows a loader, fetches the favourites and, on success, binds them to a reorderable
 * DynamicListView; it then loads city suggestions and hooks up the address inputs. Each add,
 * rename and delete sends the login token to RestService and reruns onAfterViews on success to
 * reload the list, with its own loader key shown and hidden around the call. City names feed the
 * place field's autocomplete. Whenever the street field's focus changes, the streets of the typed
 * city are loaded into the street field's autocomplete.
 */
package tmc.taxiid.partner.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.listviewdragginganimation.DynamicListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.adapters.FavoriteAddressesAdapter;
import tmc.taxiid.partner.data.City;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.FavoriteAddress;
import tmc.taxiid.partner.data.FavoriteDriver;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Street;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.NavBarView;

/**
 * Handles list taps, long presses and editor actions itself; the views and services in its fields
 * must be assigned before onAfterViews runs.
 */
public class FavoriteAddressesActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener {

    DataService mDataService;

    NavBarView mNavBar;

    public DynamicListView mListView;

    Driver_ mDriver;

    Preferences_ mPreferences ;

    RestService mRestService;

    LoginManager mLoginManager;

    public EditText mInputSearchStreet;

    public EditText mInputSearchPlace;

    public EditText mInputSearchHouseNumber;

    public EditText mInputTitle;

    public Map<String, List<FavoriteDriver>> mDataMap ;

    public FavoriteAddressesAdapter mAdapter ;
    /**
     * The last fetched favourites; the positions in click and long-click events index straight
     * into this list.
     */
    private List<FavoriteAddress> mDataList;

    /**
     * The city list last read from DataService, kept so getStreetsAutocomplete can turn a typed
     * city name into its id.
     */
    private List<City> mCityList;


    public void onAfterViews() {

        // The "getFavorites" key is hidden in both callbacks, so the loader closes whether or not
        // the fetch succeeds.
        getLoaderView().show(FavoriteAddressesActivity.this, "getFavorites");
        mDataService.fetchFavoriteAddresses(new DataListener() {
            @Override
            public void onDataUpdateSuccess(Class<?> dataClass) {

                mDataList = mDataService.getFavoriteAddresses();
                // The adapter is created once and reused when onAfterViews reruns after an edit;
                // its content and the drag list are reset on every success.
                if (mAdapter == null) {
                    mAdapter = new FavoriteAddressesAdapter(FavoriteAddressesActivity.this, mDataList);
                }
                mAdapter.setContent(mDataList);
                // The cast requires DataService to return an ArrayList; any other List type throws
                // ClassCastException here.
                mListView.setCheeseList((ArrayList<FavoriteAddress>) mDataList);
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(FavoriteAddressesActivity.this);
                mListView.setOnItemLongClickListener(FavoriteAddressesActivity.this);
                getLoaderView().hide("getFavorites");
            }

            @Override
            public void onDataUpdateFailure(Class<?> dataClass, HttpResponse res, RestResult result, RestService.RestFailure failure) {
                getLoaderView().hide("getFavorites");
                Toast.makeText(FavoriteAddressesActivity.this, "Kan favorieten niet chauffeurs niet inladen.", Toast.LENGTH_SHORT).show();
            }
        });


        // City loading starts right away and does not wait for the favourites fetch.
        getCitiesAutocomplete();

        mInputSearchStreet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {



                String query = mInputSearchPlace.getText().toString();
                // With an empty place field there is no city to match, so the street lookup is
                // skipped.
                if(query.length() > 0)
                getStreetsAutocomplete(query);


            }

        });

        // Enter or done in any of the three address fields tries to save; the title field has no
        // such listener.
        mInputSearchPlace.setOnEditorActionListener(this);
        mInputSearchStreet.setOnEditorActionListener(this);
        mInputSearchHouseNumber.setOnEditorActionListener(this);
        mInputSearchStreet.setHint(getString("new_ride_street_hint"));
        mInputSearchPlace.setHint(getString("new_ride_city_hint"));
        mInputSearchHouseNumber.setHint(getString("new_ride_housenr_hint"));
        mInputTitle.setHint(getString("title_favorite_hint"));
    }


    /**
     * Uses the cached cities when there are any; otherwise it fetches them and builds the same
     * adapter in the callback. After a failed fetch the place field has no suggestions, and the
     * next call tries again because the cache is still empty.
     */
    private void getCitiesAutocomplete(){

        mCityList = mDataService.getCities();
        if(mCityList.size() == 0)
        {
            mDataService.fetchCities(new DataListener() {
                @Override
                public void onDataUpdateSuccess(Class<?> dataClass) {

                    mCityList = mDataService.getCities();
                    List<String> cities = new ArrayList<String>();
                    for (City aCity : mCityList) {
                        cities.add(aCity.plaatsnaam);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(FavoriteAddressesActivity.this, android.R.layout.simple_dropdown_item_1line, cities);
                    // Looks the field up by id instead of using mInputSearchPlace, so the
                    // inputSearchPlace view must be an AutoCompleteTextView.
                    AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.inputSearchPlace);
                    textView.setAdapter(adapter);


                }

                @Override
                public void onDataUpdateFailure(Class<?> dataClass, HttpResponse res, RestResult result, RestService.RestFailure failure) {

                }
            });
        }
        else{
            List<String> cities = new ArrayList<String>();
            for(City aCity : mCityList) {
                cities.add(aCity.plaatsnaam);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cities);
            AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.inputSearchPlace);
            textView.setAdapter(adapter);
        }
    }

    /**
     * Turns the typed city name into its id by an exact, case-sensitive match against mCityList;
     * if several cities share the name, the last match wins. Cached streets for that id are used
     * when present; otherwise they are fetched first.
     */
    private void getStreetsAutocomplete(String query){
        List<Street> streetsList;
        if(mCityList != null)
        {
            int plaats_id = 0;

            for (City aCity : mCityList) {
                if(query.equals(aCity.plaatsnaam)){
                    plaats_id = aCity.plaats_id;
                }
            }
            // An id of 0 means no city matched, so nothing is loaded; a city whose id is 0
            // therefore never gets street suggestions.
            if(plaats_id != 0){
                streetsList = mDataService.getStreets(plaats_id);
                if(streetsList.size() > 0){
                    List<String> streets = new ArrayList<String>();
                    for(Street aStreet : streetsList) {



                        streets.add(aStreet.straatnaam);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, streets);
                    AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.inputSearchStreet);
                    textView.setAdapter(adapter);
                }else{
                    // Final copy so the fetch callback can read the streets for the same city id.
                    final int finalPlaats_id = plaats_id;
                    mDataService.fetchStreets(
                            new DataListener() {
                                @Override
                                public void onDataUpdateSuccess(Class<?> dataClass) {

                                    List<Street> streetsList = mDataService.getStreets(finalPlaats_id);
                                    List<String> streets = new ArrayList<String>();
                                    for(Street aStreet : streetsList) {
                                        streets.add(aStreet.straatnaam);
                                    }

                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(FavoriteAddressesActivity.this, android.R.layout.simple_dropdown_item_1line, streets);
                                    AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.inputSearchStreet);
                                    textView.setAdapter(adapter);

                                }

                                @Override
                                public void onDataUpdateFailure(Class<?> dataClass, HttpResponse res, RestResult result, RestService.RestFailure failure) {

                                }
                            }, plaats_id);
                }
            }
        }
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position is used on mDataList directly, so it relies on the list rows matching mDataList
        // in order.
        final FavoriteAddress favoriteAddress = mDataList.get(position);
        final String street = favoriteAddress.street;
        final String housenr = favoriteAddress.housenr;
        final String city = favoriteAddress.city;

        // The dialog body is a padded vertical layout holding an empty TextView and an input
        // prefilled with the current title.
        final LinearLayout favoriteTitle = new LinearLayout(this);
        favoriteTitle.setOrientation(LinearLayout.VERTICAL);
        favoriteTitle.setPadding(10,10,10,10);
        final TextView textView = new TextView(this);
        favoriteTitle.addView(textView);

        final EditText input = new EditText(this);
        input.setText(favoriteAddress.getTitle());
        favoriteTitle.addView(input);

        new AlertDialog.Builder(getBaseActivity())
                .setTitle("Geef favoriet een naam")
                .setView(favoriteTitle)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A blank title closes the dialog without changing anything or calling the server.
                if(input.getText() != null && !input.getText().toString().isEmpty()){

                    // The title is changed on the listed object itself, and that object is what
                    // editFavoriteAddress receives.
                    favoriteAddress.title = input.getText().toString();



                    getLoaderView().show(FavoriteAddressesActivity.this, "editFavorites");
                    mRestService.editFavoriteAddress(
                            new RestService.RestResultListener<RestResult>() {
                                @Override
                                public void onRestSuccess(HttpResponse res, RestResult result) {
                                    // On success onAfterViews reloads the whole screen:
                                    // favourites, list listeners, city suggestions and input
                                    // hooks.
                                    onAfterViews();
                                    getLoaderView().hide("editFavorites");
                                }

                                @Override
                                public void onRestFailure(HttpResponse res, RestResult error, RestService.RestFailure failure) {
                                    Toast.makeText(FavoriteAddressesActivity.this, getString("completion_error_title_1"), Toast.LENGTH_SHORT).show();
                                    getLoaderView().hide("editFavorites");


                                }

                            }, mLoginManager.getToken(), favoriteAddress);
                }
            }
        }).show();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionid, KeyEvent event) {
        if (event == null) {
            // Soft enters: only handle done and next, let the system handle the rest
            if (actionid != EditorInfo.IME_ACTION_DONE
                    && actionid != EditorInfo.IME_ACTION_NEXT) {
                return false;
            }
        } else {
            if (actionid != EditorInfo.IME_NULL) {
                return false;
            }
            // Only act on key-down; swallow the other key events
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
        }

        // All four fields are read, whichever field fired the action.
        String title = mInputTitle.getText().toString();
        String city = mInputSearchPlace.getText().toString();
        String street = mInputSearchStreet.getText().toString();
        String housenr = mInputSearchHouseNumber.getText().toString();




        // Only street and house number are required; city and title may be empty. The method
        // returns true either way, so the action is consumed even when nothing is sent.
        if(street.length() > 0 && housenr.length() > 0){
            getLoaderView().show(FavoriteAddressesActivity.this, "addFavorites");
            mRestService.addFavoriteAddress(
                    new RestService.RestResultListener<RestResult>() {
                        @Override
                        public void onRestSuccess(HttpResponse res, RestResult result) {
                            onAfterViews();
                            // The inputs are cleared only after the server accepts the address, so
                            // after a failure the driver can try again without retyping.
                            mInputTitle.setText("");
                            mInputSearchStreet.setText("");
                            mInputSearchPlace.setText("");
                            mInputSearchHouseNumber.setText("");
                            getLoaderView().hide("addFavorites");
                        }

                        @Override
                        public void onRestFailure(HttpResponse res, RestResult error, RestService.RestFailure failure) {
                            Toast.makeText(FavoriteAddressesActivity.this, getString("completion_error_title_1"), Toast.LENGTH_SHORT).show();
                            getLoaderView().hide("addFavorites");
                        }

                    }, mLoginManager.getToken(), street, housenr, city, title);
        }
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        final FavoriteAddress favoriteAddress = mDataList.get(position);

        new AlertDialog.Builder(getBaseActivity())
                .setMessage("Favoriet verwijderen?")
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getLoaderView().show(FavoriteAddressesActivity.this, "delFavorites");
                mRestService.deleteFavoriteAddress(
                                new RestService.RestResultListener<RestResult>() {
                                    @Override
                                    public void onRestSuccess(HttpResponse res, RestResult result) {
                                        onAfterViews();
                                        getLoaderView().hide("delFavorites");
                                    }

                                    @Override
                                    public void onRestFailure(HttpResponse res, RestResult error, RestService.RestFailure failure) {
                                        Toast.makeText(FavoriteAddressesActivity.this, getString("completion_error_title_1"), Toast.LENGTH_SHORT).show();
                                        getLoaderView().hide("delFavorites");
                                    }

        }, mLoginManager.getToken(), favoriteAddress.id);

            }

        }).show();
        // Returning true consumes the long press, so onItemClick does not also open the rename
        // dialog.
        return true;
    }

    @Override
    protected void onRestart() {
        // Close the activity when the user is no longer logged in
        super.onRestart();
        LoginManager loginManager = LoginManager_.getInstance_(FavoriteAddressesActivity.this);
        if (!loginManager.isLoggedIn()) {
            this.finish();
        }
    }
}
