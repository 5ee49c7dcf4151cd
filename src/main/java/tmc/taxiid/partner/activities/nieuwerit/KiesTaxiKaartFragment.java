/*
 * Shows taxis on a child map for choosing a cab. onCreate adds a new MapFragment into
 * mapViewContainerKies only on a first creation, while onViewCreated and init recover it from the
 * child fragment manager after recreation. init, run from onActivityCreated, turns off auto-focus
 * and applies any location and marker listener stored earlier. setSelectedLocation and
 * setMapListener store their values and apply them at once when a map is held, so they work before
 * or after init. Poll results and bounding-box requests go to the map, and OnTaxiSelected events
 * are passed to the registered KiesTaxiListener.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.map.MapFragment;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Location;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.events.OnTaxiSelected;
import tmc.taxiid.partner.services.PollService;

@SuppressLint("UseSparseArrays")
public class KiesTaxiKaartFragment extends BaseFragment implements
        PollService.OnTaxiMarkerPollListener {
    private Location mSelectedLocation;
    public MapFragment theMap;
    private GoogleMap.OnMarkerClickListener mMapListener;
    private boolean hasInited = false;
    Preferences_ mPref;
    private KiesTaxiFragment.KiesTaxiListener kiesTaxiListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map is created only when none is held and none is restored, so a repeat onCreate
        // with the field still set, or a recreated fragment, adds no second child.
        if (theMap == null && savedInstanceState == null) {
            theMap = (MapFragment) MapFragment.newMapFragment(false);
            // The map child is kept out of the back stack, so back navigation does not remove it
            // on its own.
            getChildFragmentManager().beginTransaction().disallowAddToBackStack()
                    .add(R.id.mapViewContainerKies, theMap).commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup is skipped while the activity is finishing or when there is no view; the stored
        // location and listener then stay unapplied until their setters run again.
        if (getActivity() != null && !getActivity().isFinishing()
                && getView() != null) {
            init();
        }
    }

    private void init() {
        // Recover the map fragment from the child fragment manager if needed
        if (theMap == null) {
            // After recreation onCreate skipped adding a map because savedInstanceState was
            // non-null, so the restored child is found here by its container id.
            Fragment child = getChildFragmentManager().findFragmentById(
                    R.id.mapViewContainerKies);
            if (child != null) {
                theMap = (MapFragment) child;
            }
        }
        // With no map held, init changes nothing and hasInited stays false.
        if (theMap != null) {
            hasInited = true;
            theMap.setAllowAutoFocus(false);
            // Auto-focus is turned off before the focus point is set, the same order
            // setSelectedLocation uses.
            if (mSelectedLocation != null) {
                theMap.startTaxiLocation = mSelectedLocation;
                theMap.setFocusPoint(mSelectedLocation);
            }
            if (mMapListener != null) {
                theMap.setOnMarkerClickListener(mMapListener);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            Fragment child = getChildFragmentManager().findFragmentById(
                    R.id.mapViewContainerKies);
            if (child != null) {
                // Only a child that reports a parent fragment is adopted; the cast assumes the
                // container holds a MapFragment.
                if (child.getParentFragment() != null) {
                    theMap = (MapFragment) child;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (theMap != null) {
            // The map reference is released with the view; onViewCreated or init finds the child
            // again when a new view is made.
            theMap = null;
        }
    }

    public void setSelectedLocation(Location location) {
        this.mSelectedLocation = location;
        if (theMap != null) {
            theMap.startTaxiLocation = mSelectedLocation;
            theMap.setAllowAutoFocus(false);
            theMap.setFocusPoint(mSelectedLocation);
        }
    }

    @Override
    public void onTaxiMarkerPoll(List<Taxi> markerList, Filter filter) {
        // Polls arriving while no map is held are dropped, not queued; the next poll fills the
        // map.
        if (theMap != null) {
            theMap.updateTaxis(markerList);
        }
    }

    @Override
    public RectF getBoundingBox(RectF out) {
        // Without a map the passed rect comes back unchanged.
        return (theMap != null) ? theMap.getBoundingBox(out) : out;
    }

    public void setMapListener(GoogleMap.OnMarkerClickListener mapListener) {
        // The listener is stored always, so init reapplies one set before a map exists.
        this.mMapListener = mapListener;
        if (theMap != null) {
            theMap.setOnMarkerClickListener(mapListener);
        }
    }

    public void onEvent(OnTaxiSelected taxiSelected) {
        // Events without a taxi, or arriving before a listener is set, are ignored.
        if (taxiSelected.getTaxi() != null && kiesTaxiListener != null) {
            kiesTaxiListener.taxiSelected(taxiSelected.getTaxi());
        }
    }

    public void setKiesTaxiListener(KiesTaxiFragment.KiesTaxiListener kiesTaxiListener) {
        this.kiesTaxiListener = kiesTaxiListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
