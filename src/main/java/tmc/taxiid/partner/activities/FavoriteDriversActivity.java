/*
 * Lists favorite drivers grouped by letter and lets the user star or unstar each one. onAfterViews
 * loads the grouped map with the login token, fills a side list of letters that scrolls the main
 * list, and feeds all drivers into a FavoriteDriversAdapter. Tapping a driver row flips its
 * favorite flag at once and then sends a delete or add request; a failed request flips it back.
 * FavoriteDriversActivity_ assigns the fields before onAfterViews runs, and onRestart closes the
 * screen once the user is no longer logged in.
 */
package tmc.taxiid.partner.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.adapters.FavoriteDriversAdapter;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.FavoriteDriver;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.jsonwrappers.FavoriteDriversRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.Messages;
import tmc.taxiid.partner.views.NavBarView;

public class FavoriteDriversActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    NavBarView mNavBar;

    public ListView mListView;

    /**
     * Created on the first successful load and reused on later loads, with only its content
     * replaced.
     */
    public FavoriteDriversAdapter mAdapter;

    /**
     * Maps each letter to its drivers and is replaced on every successful load. Its iteration
     * order sets the order of both the letter list and the flat driver list.
     */
    public Map<String, List<FavoriteDriver>> mDataMap;

    public ListView mListViewAlphabet;

    Preferences_ mPreferences;

    RestService mRestService;

    DataService mDataService;

    LoginManager mLoginManager;

    Driver_ mDriver;


    /**
     * Must run after the views are bound, because both result callbacks write to mListView and
     * mListViewAlphabet.
     */
    public void onAfterViews() {
        mRestService.getFavoriteDrivers(
                new RestService.RestResultListener<FavoriteDriversRestResult>() {

                    // Kept on the listener so the letter click handler can turn a tapped position
                    // back into its letter.
                    private List<String> mAlphabetList;

                    @Override
                    public void onRestSuccess(HttpResponse httpResponse, FavoriteDriversRestResult result) {

                        mDataMap = result.getDataMap();

                        // Alphabet "menu"
                        mAlphabetList = new ArrayList<String>();
                        // Example: for keys A and B the letter list is [A, B], and tapping
                        // position 1 scrolls to mAdapter.getLetterPosition("B").
                        mAlphabetList.addAll(mDataMap.keySet());
                        mListViewAlphabet.setAdapter(new ArrayAdapter<String>(FavoriteDriversActivity.this, R.layout.alphabet_list_item, mAlphabetList));
                        mListViewAlphabet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                mListView.smoothScrollToPosition(mAdapter.getLetterPosition(mAlphabetList.get(position)));
                            }
                        });

                        // Drivers of all letter groups in one list
                        List<FavoriteDriver> wrappedList = new ArrayList<FavoriteDriver>();
                        // Example: {A: [a1, a2], B: [b1]} becomes [a1, a2, b1]. The adapter is
                        // given drivers only, yet it hands back wrappers, some of which are
                        // headers.
                        for (List<FavoriteDriver> list : mDataMap.values()) {
                            wrappedList.addAll(list);
                        }

                        // The null check keeps a single adapter across reloads. setContent runs in
                        // both cases, so a new adapter also receives the list through it.
                        if (mAdapter == null) {
                            mAdapter = new FavoriteDriversAdapter(FavoriteDriversActivity.this, wrappedList);
                        }
                        mAdapter.setContent(wrappedList);
                        mListView.setAdapter(mAdapter);
                        mListView.setOnItemClickListener(FavoriteDriversActivity.this);
                    }

                    @Override
                    public void onRestFailure(HttpResponse httpResponse, FavoriteDriversRestResult result, RestService.RestFailure failureType) {
                        // A failed load shows a short toast and leaves both lists as they were.
                        Toast.makeText(FavoriteDriversActivity.this, "Kan favorieten niet chauffeurs niet inladen.", Toast.LENGTH_SHORT).show();
                    }
                },
                mLoginManager.getToken()
        );
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions index the adapter's wrappers, which mix letter headers with drivers.
        FavoriteDriversAdapter.FavoriteDriverWrapper wrapper = mAdapter.getItem(position);

        // Nothing happens when a header row is tapped.
        if (!wrapper.isHeader) {
            FavoriteDriver driver = wrapper.favoriteDriver;

            // The star is taken from the tapped row's own view, so it changes right away, before
            // the adapter redraws.
            ImageView img = (ImageView) view.findViewById(R.id.imgStar);

            // The flag and the star icon change at once, before any request is sent; a failed
            // request sets them back and says why.
            if (driver.is_favorite) {
                driver.is_favorite = false;
                img.setImageResource(R.drawable.ic_star_grey);
            } else {
                driver.is_favorite = true;
                img.setImageResource(R.drawable.ic_star);
            }
            mAdapter.notifyDataSetChanged();

            // By this point the flag already holds the new state. False means the driver was just
            // unstarred and must be deleted; true means the driver must be added.
            if (!driver.is_favorite) {
                mRestService.deleteFavoriteDriver(
                        new RestService.RestResultListener<RestResult>() {
                            // Success needs no work, because the flag and the icon already show
                            // the new state.
                            @Override
                            public void onRestSuccess(HttpResponse httpResponse, RestResult data) {

                            }

                            @Override
                            public void onRestFailure(HttpResponse httpResponse, RestResult data, RestService.RestFailure failureType) {
                                // Sets back the state from before the tap, redraws the list and
                                // reports the failure.
                                driver.is_favorite = true;
                                mAdapter.notifyDataSetChanged();
                                Messages.error(FavoriteDriversActivity.this, httpResponse, data, failureType);
                            }
                        },
                        mLoginManager.getToken(),
                        (int) driver.driver_id
                );
            } else {
                mRestService.postFavoriteDriver(
                        new RestService.RestResultListener<RestResult>() {
                            // Nothing to do on success, since the flag and the icon were already
                            // updated.
                            @Override
                            public void onRestSuccess(HttpResponse httpResponse, RestResult data) {

                            }

                            @Override
                            public void onRestFailure(HttpResponse httpResponse, RestResult data, RestService.RestFailure failureType) {
                                // Puts the driver back to not being a favorite, redraws the list
                                // and reports the failure.
                                driver.is_favorite = false;
                                mAdapter.notifyDataSetChanged();
                                Messages.error(FavoriteDriversActivity.this, httpResponse, data, failureType);
                            }
                        },
                        mLoginManager.getToken(),
                        (int) driver.driver_id
                );

            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen after a logout closes it.
        if (!LoginManager_.getInstance_(this).isLoggedIn()) {
            finish();
        }
    }
}
