/*
 * Lets the driver choose the pickup address of a new ride and hands it to
 * NieuweRitActivity.selectLocation. A picked prediction runs GetPlace in the background, and the
 * LocationEvent it posts reaches onEventMainThread, which passes the address on only while the
 * fragment is resumed. Both lists start from DataService's cached favorite addresses and fixed
 * clients, and each is refilled when its fetch succeeds. showList swaps the adapter, the empty
 * text and the nav bar button, so one list view serves both.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompletePrediction;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.adapters.AutoCompleteAdapter;
import tmc.taxiid.partner.adapters.LocatieAdapter;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Location;
import tmc.taxiid.partner.data.VasteKlant;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.LocationEvent;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.GetPlace;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.RestService;

/**
 * First step of a new ride: the pickup address. It is typed (Places predictions around the
 * driver, resolved to an address by GetPlace), or picked from the favorite addresses, or, after
 * the nav bar button, from the fixed clients' locations.
 */
public class AdresFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    AutoCompleteTextView txtSearch;
    ListView mListView;
    TextView emptyView;

    DataService mDataService;

    /**
     * Set in onAfterViews; until then onEventMainThread ignores location events.
     */
    private NieuweRitActivity mActivity;
    private AutoCompleteAdapter mSearchAdapter;
    private LocatieAdapter<Location> mLocatieAdapter;
    private LocatieAdapter<VasteKlant> mVasteKlantAdapter;
    /**
     * The fragment keeps this across view recreation, and onAfterViews passes it to showList, so a
     * new view shows the list that was chosen last.
     */
    private boolean mShowVasteKlanten = false;

    void onAfterViews() {
        mActivity = (NieuweRitActivity) getBaseActivity();
        mActivity.setNavBarTitle(getString("scherm_new_ride"));

        txtSearch.setHint(getString("tv_zoeken"));
        // The activity's bounds and Google client drive the predictions for the typed text.
        mSearchAdapter = new AutoCompleteAdapter(mActivity, mActivity.getGoogleClient(), null, mActivity.getBounds());
        txtSearch.setAdapter(mSearchAdapter);
        txtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the search adapter's current predictions.
                AutocompletePrediction prediction = (AutocompletePrediction) mSearchAdapter.getItem(position);
                // GetPlace reads the place over the network, so it runs off the main thread; its
                // LocationEvent brings the address back.
                BackgroundExecutor.execute(new GetPlace(prediction.getPlaceId()));
            }
        });

        // Both adapters start from copies of DataService's cached lists, so they show data before
        // the fetches below return.
        mLocatieAdapter = new LocatieAdapter<Location>(mActivity, getLocations());
        mVasteKlantAdapter = new LocatieAdapter<VasteKlant>(mActivity, new ArrayList<VasteKlant>(mDataService.getVasteKlantLocaties()), true);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(emptyView);
        showList(mShowVasteKlanten);

        // On success the list is reloaded from the service; on failure nothing changes and the
        // cached entries stay on screen.
        mDataService.fetchFavoriteAddresses(new DataListener() {
            @Override
            public void onDataUpdateSuccess(Class<?> dataClassUpdated) {
                // Checked so a callback that arrives before the adapters exist does nothing.
                if (mLocatieAdapter != null) {
                    mLocatieAdapter.setContent(getLocations());
                }
            }

            @Override
            public void onDataUpdateFailure(Class<?> dataClassUpdated, HttpResponse response, RestResult restResult, RestService.RestFailure failure) {
            }
        });
        mDataService.fetchVastKlantLocaties(new DataListener() {
            @Override
            public void onDataUpdateSuccess(Class<?> dataClassUpdated) {
                if (mVasteKlantAdapter != null) {
                    mVasteKlantAdapter.setContent(mDataService.getVasteKlantLocaties());
                }
            }

            @Override
            public void onDataUpdateFailure(Class<?> dataClassUpdated, HttpResponse response, RestResult restResult, RestService.RestFailure failure) {
            }
        });
    }

    /**
     * The favorite addresses.
     */
    private List<Location> getLocations() {
        return new ArrayList<Location>(mDataService.getFavoriteAddresses());
    }

    /**
     * The nav bar button switches between the addresses and the fixed clients.
     */
    private void showList(final boolean vasteKlanten) {
        mShowVasteKlanten = vasteKlanten;
        // The empty text is set with the adapter, so an empty list names the right kind of entry.
        mListView.setAdapter(vasteKlanten ? mVasteKlantAdapter : mLocatieAdapter);
        emptyView.setText(getString(vasteKlanten ? "scherm_vaste_klant_no_content" : "scherm_favorites_adres_no_content"));
        // The button is labelled for the other list, for example favorites while the fixed clients
        // are shown; each call replaces the listener, and it reads mShowVasteKlanten when clicked,
        // so every click toggles from the current list.
        mActivity.setNavBarButton(getString(vasteKlanten ? "tv_favoriten" : "dispatchview_debiteur_label"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(!mShowVasteKlanten);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read from the list itself, so the item matches whichever adapter is showing; anything
        // that is not a VasteKlant is treated as a Location.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof VasteKlant) {
            mActivity.selectLocation((VasteKlant) item);
        } else {
            mActivity.selectLocation((Location) item);
        }
    }

    public void onEventMainThread(LocationEvent event) {
        // An event that arrives while the fragment is paused, or before onAfterViews, is dropped
        // rather than queued.
        if (mActivity != null && isResumed()) {
            mActivity.selectLocation(event.getLocation());
        }
    }

}
