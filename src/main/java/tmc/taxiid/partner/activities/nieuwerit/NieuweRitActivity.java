/*
 * Runs the new-ride flow as a series of screens in fragmentContainer: AdresFragment first, then
 * KiesTaxiFragment, then BetaalWijzeFragment. Either selectLocation overload records the chosen
 * place, with a VasteKlant when one is given, and pushes KiesTaxiFragment with this activity as
 * its listener. That screen calls back through taxiSelected or one of the three dispatch methods,
 * which set the dispatch flags, build a breadcrumb title and push BetaalWijzeFragment, handing it
 * any VasteKlant. Location events keep mBounds as a box around the current position, and the nav
 * bar found on the layout takes titles and a button.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Location;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.data.VasteKlant;
import tmc.taxiid.partner.events.OnLocationChanged;
import tmc.taxiid.partner.services.LoginManager;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.views.NavBarView;

public class NieuweRitActivity extends BaseActivity implements KiesTaxiFragment.KiesTaxiListener,
        NavBarView.NavBarReceiver {
    public Location mSelectedLocation;
    public Taxi mSelectedTaxi;
    /**
     * When TRUE the ride is only dispatched to the devices user
     */
    public boolean mDispatchSelf = false;
    /**
     * dispatch later
     */
    public boolean mDispatchLater = false;

    /**
     * Set by the VasteKlant overload and cleared by the Location overload, so a plain location
     * does not carry an earlier VasteKlant into BetaalWijzeFragment.
     */
    private VasteKlant mVasteKlant;

    private boolean mAutoDispatch = false;

    Driver_ mDriver;

    public NavBarView mNavBar;

    private LatLngBounds mBounds;

    /**
     * The first screen is added without a back stack entry, so going back from it leaves the
     * activity; a recreated activity keeps the screens its fragment manager restored.
     */
    public void onAfterViews() {

        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null) {
            return;
        }
        AdresFragment adresFragment = AdresFragment_.builder().build();

        // commitAllowingStateLoss does not throw when state is already saved, but the add can then
        // be lost on recreation.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainer, adresFragment).commitAllowingStateLoss();

    }

    public void selectLocation(Location location) {
        this.mSelectedLocation = location;
        this.mVasteKlant = null;
        KiesTaxiFragment taxiFragment = KiesTaxiFragment_.builder().build();
        taxiFragment.setSelectedLocation(mSelectedLocation);
        taxiFragment.setKiesTaxiListener(this);

        // Back stack entry name and breadcrumb both use the select_a_cab text, so going back from
        // KiesTaxiFragment returns to the previous screen. commit requires that the activity's
        // state is not yet saved.
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(getString("select_a_cab"))
                .setBreadCrumbTitle(
                        getString("select_a_cab"))
                .replace(R.id.fragmentContainer, taxiFragment).commit();
    }

    public void selectLocation(VasteKlant location) {
        // The assignment shows VasteKlant is a Location, so the same value serves as the selected
        // location.
        this.mSelectedLocation = location;

        this.mVasteKlant = location;
        KiesTaxiFragment taxiFragment = KiesTaxiFragment_.builder().build();
        taxiFragment.setSelectedLocation(mSelectedLocation);
        taxiFragment.setKiesTaxiListener(this);
        // The VasteKlant also goes to KiesTaxiFragment directly, besides the one kept here for
        // BetaalWijzeFragment.
        taxiFragment.mVasteKlant = location;

        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(getString("select_a_cab"))
                .setBreadCrumbTitle(
                        getString("select_a_cab"))
                .replace(R.id.fragmentContainer, taxiFragment).commitAllowingStateLoss();
    }

    /**
     * A null taxi means no specific cab was chosen; the one flag set decides the title and the
     * dispatch, and a chosen taxi clears them all.
     */
    @Override
    public void autoDispatch() {
        mAutoDispatch = true;
        mDispatchSelf = mDispatchLater = false;
        taxiSelected(null);
    }

    @Override
    public void dispatchSelf() {
        mDispatchSelf = true;
        mAutoDispatch = mDispatchLater = false;
        taxiSelected(null);
    }

    @Override
    public void dispatchLater() {
        mDispatchLater = true;
        mAutoDispatch = mDispatchSelf = false;
        taxiSelected(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from the stopped state the flow ends when the login is gone.
        LoginManager lm = LoginManager_.getInstance_(this);
        if (!lm.isLoggedIn()) {
            finish();
        }
    }

    @Override
    public void taxiSelected(Taxi taxi) {
        this.mSelectedTaxi = taxi;
        if (taxi != null) {
            mAutoDispatch = mDispatchSelf = mDispatchLater = false;
        }
        BetaalWijzeFragment betaalWijze = BetaalWijzeFragment_.builder().build();
        String title;

        // With no taxi the title starts as the dispatch_to_self text followed by the driver name
        // in parentheses, e.g. text plus " (name)". The flag checks below then replace it:
        // dispatchLater leads to the dispatch_later text, and only dispatchSelf keeps this title.
        if (taxi == null) {
            title = getString("dispatchview_dispatch_to_self")
                    + " ("
                    + mDriver.driver_name().get()
                    + ")";
        } else {
            title = mSelectedTaxi.drivername;
        }

        if (mAutoDispatch) {
            title = getString("dispatchview_automatic_dispatch");
        } else if (mDispatchLater) {
            title = getString("dispatchview_dispatch_later");
        }

        // Left unset when no VasteKlant was chosen, so BetaalWijzeFragment keeps its own value.
        if (mVasteKlant != null) {
            betaalWijze.mVasteKlant = mVasteKlant;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack("betaalwijze").setBreadCrumbTitle(title)
                .replace(R.id.fragmentContainer, betaalWijze).commit();
    }

    @Override
    public NavBarView getNavBarView() {
        return mNavBar;
    }

    public void setNavBarButton(String label, View.OnClickListener listener) {
        if (getNavBarView() != null) {
            getNavBarView().setButton(label, listener);
        }
    }

    @Override
    public void setNavBarTitle(CharSequence title) {
        // Requires the nav bar to have been found on the layout, since it is called here without a
        // null check.
        getNavBarView().setTitle(title);
    }

    public void onEvent(OnLocationChanged loc) {
        if (loc.hasLocation()) {
            // Offsetting by sqrt(2) × 100000 m ≈ 141421 m at bearing 225 moves about 100 km south
            // and 100 km west; bearing 45 moves about 100 km north and east, so mBounds spans
            // roughly 200 km by 200 km centered on the position.
            LatLng swBounds = SphericalUtil.computeOffset(new LatLng(
                            loc.getLatitude(), loc.getLongitude()),
                    Math.sqrt(2) * 100000, 225);
            LatLng neBounds = SphericalUtil.computeOffset(new LatLng(
                            loc.getLatitude(), loc.getLongitude()),
                    Math.sqrt(2) * 100000, 45);
            this.mBounds = new LatLngBounds(swBounds, neBounds);
        }
    }

    /**
     * Null until the first OnLocationChanged event that has a location.
     */
    public LatLngBounds getBounds() {
        return mBounds;
    }
}
